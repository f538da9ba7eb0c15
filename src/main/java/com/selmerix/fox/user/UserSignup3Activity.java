/*
 * Final signup step: requests an SMS code for the phone number passed as "tel", checks the code
 * and two password fields, and calls Api.signUp. The submit button is enabled only while both
 * password fields hold text. The click handler then validates in a fixed order and shows the first
 * failing message. callbackForcode starts a 60-second resend countdown after a successful request.
 * When the response carries a token, callback opens UserSuccessActivity, sends
 * "jycs.fox.city.USERSIGNUP" so the earlier screens can close, and finishes.
 */
package com.selmerix.fox.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.MsgType;
import com.selmerix.fox.type.UserResponse;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;

public class UserSignup3Activity extends FLActivity {

	TextView textGetcode, textTel;
	EditText editPwd, editAgain, editCode;
	ImageView imageCancal, imageCancal2;
	Button btnSub;

	String tel;
	/**
	 * Chooses the branch in callback: with its initial 0 the success screen opens, and any other
	 * value stores the token and phone as preferences instead.
	 */
	int type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.navSetContentView(R.layout.activity_user_signup3);
		linkUiVar();
		bindListener();
		ensureUi();
		this.setSwipeBackEnable(false);

	}

	@Override
	public void linkUiVar() {
		textGetcode = (TextView) findViewById(R.id.textGetcode);
		editPwd = (EditText) findViewById(R.id.editPwd);
		editAgain = (EditText) findViewById(R.id.editAgain);
		editCode = (EditText) findViewById(R.id.editCode);
		btnSub = (Button) findViewById(R.id.btnSub);
		textTel = (TextView) findViewById(R.id.textTel);
		imageCancal2 = (ImageView) findViewById(R.id.imageCancal2);
		imageCancal = (ImageView) findViewById(R.id.imageCancal);

		btnSub.setSelected(false);
		btnSub.setEnabled(false);
	}

	@Override
	public void bindListener() {
		textGetcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The link is disabled at once so repeated taps cannot send more requests while
				// one is pending; callbackForcode's failure path re-enables it, and success leaves
				// it off until the countdown ends.
				showLoadingLayout("正在发送,请稍后...");
				new Api(callbackForcode, mApp).getCode(tel, 2);
				textGetcode.setEnabled(false);
			}
		});

		imageCancal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editPwd.setText("");
			}
		});

		imageCancal2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editAgain.setText("");
			}
		});

		editPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// s.length counts spaces, while the other field is checked after trim, so "  "
				// here with "abc" there still enables the button.
				if (s.length() > 0) {
					if (editAgain.getText().toString().trim().length() > 0) {
						btnSub.setSelected(true);
						btnSub.setEnabled(true);
					} else {
						btnSub.setSelected(false);
						btnSub.setEnabled(false);
					}
					// The clear icon shows only while this field has text.
					imageCancal.setVisibility(View.VISIBLE);

				} else {
					btnSub.setSelected(false);
					btnSub.setEnabled(false);
					imageCancal.setVisibility(View.GONE);
				}

			}
		});

		editAgain.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					if (editPwd.getText().toString().trim().length() > 0) {
						btnSub.setSelected(true);
						btnSub.setEnabled(true);
					} else {
						btnSub.setSelected(false);
						btnSub.setEnabled(false);
					}
					imageCancal2.setVisibility(View.VISIBLE);

				} else {
					btnSub.setSelected(false);
					btnSub.setEnabled(false);
					imageCancal2.setVisibility(View.GONE);
				}

			}
		});

		btnSub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tel.length() == 0) {
					showMessage("请输入手机号!");
				} else {
					// Passwords are not trimmed, so spaces count toward the length and the
					// equality check.
					String pwd = editPwd.getText().toString();
					String again = editAgain.getText().toString();
					String code = editCode.getText().toString();

					if (code.length() == 0) {
						showMessage("请输入验证码");
					} else if (pwd.length() == 0) {
						showMessage("请输入新密码");
					} else if (pwd.length()<6){
						showMessage("登陆密码位数大于6位");
					} else if (again.length() == 0) {
						showMessage("请输入确认密码");
					} else if (!TextUtils.equals(pwd, again)) {
						showMessage("请输入相同的密码！");
					} else {
						hideSoftInput(editAgain);
						showLoadingLayout("正在注册,请稍后...");
						// Both pwd and again are sent to the server even though they are equal at
						// this point.
						new Api(callback, mApp).signUp(tel, pwd, again, code);
					}
				}
			}
		});
	}

	@Override
	public void ensureUi() {
		setNavbarTitleText("设置密码");
		tel = getIntent().getStringExtra("tel");
		textTel.setText("已发送至" + tel);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	public void msgSent() {
		// A 60-second countdown with one-second ticks; millisUntilFinished / 1000 truncates, so
		// 59999 ms shows 59. onFinish restores the label and re-enables the link.
		new CountDownTimer(60 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				textGetcode.setText("重新发送 (" + millisUntilFinished / 1000 + ")");
			}

			@Override
			public void onFinish() {
				textGetcode.setText("重新发送");
				textGetcode.setEnabled(true);
			};
		}.start();
	}

	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			// Loading is dismissed before parsing, so a malformed body or a response without a
			// token leaves the user on this screen with the entered data.
			dismissLoadingLayout();
			Gson gson = new Gson();
			try {
				UserResponse user = gson.fromJson(response, UserResponse.class);
				if(user != null && user.token != null){
					if (type == 0) {
						Intent intent = new Intent();
						intent.setClass(mContext, UserSuccessActivity.class);
						intent.putExtra("tel", tel);
						startActivity(intent);
					} else {
						mApp.setPreference("local.jycs.fox.token", user.token);
						mApp.setPreference("local.jycs.fox.phone", tel);
					}
					// Sent after the success screen starts, so earlier steps registered for this
					// action can finish while the new screen stays.
					sendBroadcast("jycs.fox.city.USERSIGNUP");
					mActivity.finish();
				}
			}catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String failMsg) {
			super.onFailure(failMsg);
			showMessage(failMsg);
			((FLActivity) mActivity).dismissLoadingLayout();
		}
	};

	CallBack callbackForcode = new CallBack() {
		@Override
		public void onSuccess(String response) {
			dismissLoadingLayout();
			Gson gson = new Gson();
			try {
				MsgType msgType = gson.fromJson(response, MsgType.class);
				// A message from the server takes precedence over the fixed text; the countdown
				// starts either way.
				if (msgType != null && msgType.message != null) {
					showMessage(msgType.message);
				} else {
					showMessage("短信发送成功,请注意查收");
				}
				msgSent();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String failMsg) {
			super.onFailure(failMsg);
			showMessage(failMsg);
			// Undoes the disable done on click, so the user can retry immediately.
			textGetcode.setEnabled(true);
			dismissLoadingLayout();
		}
	};

}
