/*
 * Account settings screen. Each row opens a related editor screen, and the sign-out button clears
 * the stored login preferences and closes the screen. On creation it requests a list through
 * Api.aliPayList. aliPayListCallBack parses that JSON as a list of Card and shows textTag only
 * when the list is null or empty. A failure whose message contains "登录" is treated as an expired
 * login: it clears the same preferences as sign-out and opens UserSigninActivity. Any other
 * failure only shows its message.
 */
package com.selmerix.fox.user;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.Card;
import com.selmerix.fox.type.UserResponse;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UserAccountActivity extends FLActivity {
	
	TextView textTag;
	LinearLayout llInfo;
	Button btnSub;
	LinearLayout llPwd;
	RelativeLayout rlPay;
	LinearLayout llBank;
	LinearLayout llAddress;
	BroadcastReceiver broadcastReceiver;
	UserResponse userResponse;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_user_accounts);
		// Must run first: bindListener and ensureUi dereference the view fields it fills, and the
		// request started in ensureUi later touches textTag.
		linkUiVar();
		bindListener();
		ensureUi();
		setSwipeBackEnable(true);
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void linkUiVar() {
		textTag = (TextView) this.findViewById(R.id.textTag);
		llInfo = (LinearLayout) this.findViewById(R.id.llInfo);
		btnSub = (Button) this.findViewById(R.id.btnSub);
		llPwd = (LinearLayout) this.findViewById(R.id.llPwd);
		rlPay = (RelativeLayout) this.findViewById(R.id.rlPay);
		llBank = (LinearLayout) this.findViewById(R.id.llBank);
		llAddress = (LinearLayout) this.findViewById(R.id.llAddress);
	}

	@Override
	public void bindListener() {
		llInfo.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, UserInfoEditActivity.class);
				mActivity.startActivity(intent);
			}
		});
		rlPay.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, UserSetpaypwdActivity.class);
				mActivity.startActivity(intent);
			}
		});
		llPwd.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, UserUpdatePwdActivity.class);
				mActivity.startActivity(intent);
			}
		});
		llBank.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AliListActivity.class);
				startActivity(intent);
			}
		});
		llAddress.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddressListActivity.class);
				startActivity(intent);
			}
		});
		btnSub.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sign-out clears the same three preferences as the expired-login branch of
				// aliPayListCallBack. Keep the two lists in step.
				mApp.setPreference("local.jycs.fox.token", "");
				mApp.setPreference("local.jycs.fox.phone", null);
				mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
				// Only closes this screen, returning to whatever activity is below it in the back
				// stack.
				finish();
			}
		});

	}

	CallBack aliPayListCallBack=new CallBack(){
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic type ArrayList<Card>, so Gson
			// builds Card elements rather than untyped maps.
			Type listType = new TypeToken<ArrayList<Card>>(){}.getType();
			try {
				ArrayList<Card> items = gson.fromJson(response, listType);
				// An empty response body makes Gson return null, and "[]" gives size 0. Both show
				// textTag, and any non-empty list hides it.
				if(items!=null&&items.size()>0) {
					textTag.setVisibility(View.GONE);
				}else{
					textTag.setVisibility(View.VISIBLE);
				}

			} catch (JsonSyntaxException e) {
				// Malformed JSON is only logged, so textTag keeps whatever visibility it had
				// before.
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			// Matches by substring on the server's message text, so any failure mentioning "登录"
			// takes the expired-login branch.
			if(message.contains("登录")){
				showMessage("登录状态失效，请重新登录");
				mApp.setPreference("local.jycs.fox.token","");
				mApp.setPreference("local.jycs.fox.phone", null);
				mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
				// This activity does not finish here, so it stays in the back stack beneath the
				// sign-in screen.
				Intent intent = new Intent();
				intent.setClass(mContext, UserSigninActivity.class);
				mActivity.startActivity(intent);
			}else{
				showMessage(message);
			}
		}
	};

	CallBack callBack=new CallBack(){
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			try {
				userResponse = gson.fromJson(response, UserResponse.class);

			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(String message) {
			super.onFailure(message);
		}
	};


	@Override
	public void ensureUi() {
		setNavbarTitleText("设置");
		// getSerializableExtra returns null when the launching intent carries no "userResponse"
		// extra.
		userResponse = (UserResponse) getIntent().getSerializableExtra("userResponse");
		// Requested once per onCreate, not in onResume, so textTag is not refreshed when returning
		// from the screens opened above.
		new Api(aliPayListCallBack, mApp).aliPayList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
}
