/*
 * Last signup screen: shows the phone number from the "tel" extra. When the sign-in button is
 * tapped, it saves the number as the "local.jycs.fox.phone" preference, sends the
 * "jycs.fox.city.USERSIGNUP" action so earlier signup screens registered for it can close, then
 * finishes.
 */
package com.selmerix.fox.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmerix.fox.R;
import com.selmerix.fox.widget.FLActivity;

public class UserSuccessActivity extends FLActivity {

	TextView textInfo;
	Button btnSignin;

	String tel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.navSetContentView(R.layout.activity_user_signup_success);
		linkUiVar();
		bindListener();
		ensureUi();
		this.setSwipeBackEnable(false);

	}

	@Override
	public void linkUiVar() {
		textInfo = (TextView) findViewById(R.id.textInfo);
		btnSignin = (Button) findViewById(R.id.btnSignin);

	}

	@Override
	public void bindListener() {
		btnSignin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored before the broadcast and finish, so the preference is already set when
				// any screen reacts to them.
				mApp.setPreference("local.jycs.fox.phone", tel);
				sendBroadcast("jycs.fox.city.USERSIGNUP");
				finish();
			}
		});

	}

	@Override
	public void ensureUi() {
		setNavbarTitleText("账号注册");
		tel = getIntent().getStringExtra("tel");
		textInfo.setText("登陆账号为："+tel);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
