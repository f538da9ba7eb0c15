/*
 * Static confirmation screen titled "支付成功" with a single button that finishes the activity.
 */
package com.selmerix.fox.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmerix.fox.R;
import com.selmerix.fox.widget.FLActivity;

public class UserAuthSuccessActivity extends FLActivity {
	

	
	Button btnSignin;
	TextView textInfo;
	String tel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_user_auth_success);
		linkUiVar();
		bindListener();
		ensureUi();
		setSwipeBackEnable(true);
	}


	@Override
	public void linkUiVar() {
		textInfo = (TextView) this.findViewById(R.id.textInfo);
		btnSignin = (Button) this.findViewById(R.id.btnSignin);
	}

	@Override
	public void bindListener() {
		btnSignin.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only closes this screen and starts nothing, returning to the activity beneath it
				// in the back stack.
				finish();
			}
		});
	}
	
	@Override
	public void ensureUi() {
		setNavbarTitleText("支付成功");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
