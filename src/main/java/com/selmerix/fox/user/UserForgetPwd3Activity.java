/*
 * Final step of the password reset. It reads tel and the verification code from the launching
 * intent, collects the new password twice, and submits everything through Api.resetPwd. btnSub is
 * enabled only while both fields have text, and each clear icon empties its own field and is
 * visible only while that field is non-empty. On success it broadcasts
 * "jycs.fox.city.USERPWDREFRESH", which the previous step listens for, and then finishes. On
 * failure it shows the server's message.
 */
package com.selmerix.fox.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;

public class UserForgetPwd3Activity extends FLActivity {
	
	ImageView imageCancal;
	ImageView imageCancal2;
	EditText editPwd;
	EditText editAgain;
	Button btnSub;
	String tel;
	String code;
	int type = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_user_psw_forget3);
		linkUiVar();
		bindListener();
		ensureUi();
		setSwipeBackEnable(false);
	}



	@Override
	public void linkUiVar() {
		editPwd = (EditText) this.findViewById(R.id.editPwd);
		editAgain = (EditText) this.findViewById(R.id.editAgain);
		btnSub = (Button) this.findViewById(R.id.btnSub);
		imageCancal2 = (ImageView) this.findViewById(R.id.imageCancal2);
		imageCancal = (ImageView) this.findViewById(R.id.imageCancal);

		btnSub.setSelected(false);
		btnSub.setEnabled(false);
	}

	@Override
	public void bindListener() {
		imageCancal.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editPwd.setText("");
			}
		});
		imageCancal2.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editAgain.setText("");
			}
		});
		editPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {

					// Only the other field is trimmed, so a space-only confirmation keeps the
					// button disabled, while this field counts spaces as text.
					if(editAgain.getText().toString().trim().length()>0){
						btnSub.setSelected(true);
						btnSub.setEnabled(true);
					}else{
						btnSub.setSelected(false);
						btnSub.setEnabled(false);
					}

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
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					if(editPwd.getText().toString().trim().length()>0){
						btnSub.setSelected(true);
						btnSub.setEnabled(true);
					}else{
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
		btnSub.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checks run in order and only the first failing rule is reported. For example,
				// "abc12" stops at the length rule before the confirmation is looked at, and
				// "123456" with "123457" passes every rule until TextUtils.equals fails.
				if(tel.length() == 0) {
					showMessage("请输入手机号!");
				}else{
					String pwd = editPwd.getText().toString();
					String again = editAgain.getText().toString();
					if(code.length() == 0) {
						showMessage("请输入验证码");
					}else if(pwd.length() == 0) {
						showMessage("请输入新密码");
					}else if(pwd.length() < 6) {
						showMessage("登陆密码位数大于6位");
					}else if(again.length() == 0) {
						showMessage("请输入确认密码");
					}else if(!TextUtils.equals(pwd, again)){
						showMessage("请输入相同的密码！");
					}else{
						hideSoftInput(editAgain);
						showLoadingLayout("正在提交,请稍后...");
						// Both the password and its confirmation are sent, along with the code
						// carried over from the previous step.
						new Api(callback,mApp).resetPwd(tel, pwd, again,code);
					}
				}
			}
		});
	}

	CallBack callback = new CallBack(){
		@Override
		public void onSuccess(String response) {
			showMessage("重置成功");
			// Sent before finishing, so the previous step's receiver closes that screen too and
			// the user is not left inside the reset flow.
			sendBroadcast("jycs.fox.city.USERPWDREFRESH");
			dismissLoadingLayout();
			mActivity.finish();
		}
		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			showMessage(message);
			((FLActivity) mActivity).dismissLoadingLayout();
		}
	};
	
	@Override
	public void ensureUi() {
		setNavbarTitleText("重置密码");
		tel = getIntent().getStringExtra("tel");
		code = getIntent().getStringExtra("code");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
