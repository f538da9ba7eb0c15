/*
 * Sets a payment password. Tapping the get-code text requests an SMS code for the phone number
 * stored in preferences; the submit button then sends the new password, its confirmation and that
 * code. The get-code text is disabled on tap. It is re-enabled when the request fails or when the
 * 60-second countdown started by msgSent ends. A submit failure whose message contains the sign-in
 * word clears the stored session and opens UserSigninActivity.
 */
package com.selmerix.fox.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.MsgType;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;

/**
 * 支付密码设置
 *
 * Sets the payment password. An SMS code is sent to the phone saved at sign-in, then the new
 * 6-character password is submitted with it.
 */
public class UserSetpaypwdActivity extends FLActivity {

	Button btnSub;
	EditText editPwd, editPwdAgain, editCode;
	TextView textGetcode;
	/**
	 * Read from preferences in ensureUi, which runs in onCreate before any tap can happen. It is
	 * only used by the get-code handler.
	 */
	String phone;
	LinearLayout llayoutDialog;

	Button btnsure;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_user_pwd_pay);
		linkUiVar();
		bindListener();
		ensureUi();
		setSwipeBackEnable(true);
	}

	@Override
	public void linkUiVar() {
		textGetcode = (TextView) findViewById(R.id.textGetcode);
		btnSub = (Button) findViewById(R.id.btnSub);
		editPwd = (EditText) findViewById(R.id.editPwd);
		editPwdAgain = (EditText) findViewById(R.id.editPwdAgain);
		editCode = (EditText) findViewById(R.id.editCode);

	}

	@Override
	public void bindListener() {

		textGetcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Api(callback, mApp).getCode(phone,1);
				// Disabling at once blocks repeat taps while a request is pending.
				textGetcode.setEnabled(false);
			}
		});
		btnSub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String pwd1 = editPwd.getText().toString();
				String pwd2 = editPwdAgain.getText().toString();
				String code = editCode.getText().toString();

				// Checks stop at the first failure. For example, "12345" fails the length check.
				// "123456" and "123457" fail the match check. Two matching "123456" entries with
				// an empty code fail the code check. Length counts characters, so any 6 characters
				// pass the first check.
				if (pwd1.length() != 6) {
					showMessage("请填写6位平台交易密码！");
				} else if (!TextUtils.equals(pwd1, pwd2)) {
					showMessage("两次密码不相同！");
				} else if (code.length() == 0) {
					showMessage("请输入验证码！");
				} else {
					hideSoftInput(editPwd);
					showLoadingLayout("正在提交，请稍后...");
					// The loading layout shown just above is dismissed by callback_pay on both
					// success and failure.
					new Api(callback_pay, mApp).updatePayPwd(pwd1, pwd2, code);
				}

			}
		});

	}

	@Override
	public void ensureUi() {
		setNavbarTitleText("支付密码设置");
		phone = mApp.getPreference("local.jycs.fox.phone");
	}

	CallBack callback_pay = new CallBack() {
		@Override
		public void onSuccess(String str) {

			showMessage("支付密码修改成功！");
			mActivity.finish();
			((FLActivity) mActivity).dismissLoadingLayout();
		}

		@Override
		public void onFailure(String errMsg) {
			super.onFailure(errMsg);

			dismissLoadingLayout();
			// Expired sign-in is detected by a substring of the error text. Any other failure only
			// shows the message.
			if (errMsg.contains("登录")) {
				showMessage("登录状态失效，请重新登录");
				// The token is cleared to an empty string, while the phone and push preferences
				// are set to null.
				mApp.setPreference("local.jycs.fox.token", "");
				mApp.setPreference("local.jycs.fox.phone", null);
				mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
				Intent intent = new Intent();
				intent.setClass(mContext, UserSigninActivity.class);
				mActivity.startActivity(intent);
			} else {
				showMessage(errMsg);
			}

		}
	};

	/**
	 * 获取短信验证码
	 */
	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			try {
				MsgType msgType = gson.fromJson(response, MsgType.class);
				// A message field in the response is shown in place of the default success text.
				if (msgType != null && msgType.message != null) {
					showMessage(msgType.message);
				} else {
					showMessage("短信发送成功,请注意查收");
				}
				// Runs only if parsing succeeded. If fromJson throws, the countdown is not
				// started.
				msgSent();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			dismissLoadingLayout();
		}

		@Override
		public void onFailure(String errMsg) {
			super.onFailure(errMsg);
			showMessage(errMsg);
			textGetcode.setEnabled(true);
			dismissLoadingLayout();
		}
	};

	public void msgSent() {
		// 60 秒倒计时，每秒刷新一次
		new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				textGetcode.setText("重新发送" + " (" + millisUntilFinished / 1000
						+ ")");
			}

			@Override
			public void onFinish() {
				textGetcode.setText("重新发送");
				textGetcode.setEnabled(true);
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
