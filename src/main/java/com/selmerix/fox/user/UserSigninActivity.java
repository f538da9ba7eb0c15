/*
 * Signs a user in with an account name and password. On success it stores the returned token and
 * user id, and the typed name as the phone, in preferences, then sends the USERSIGNIN broadcast.
 * When the screen was opened with type 0, it then opens MainActivity if a SELECTTYPE preference
 * exists, or SelectTypeActivity otherwise. Other buttons open the sign-up and forgot-password
 * screens. A local receiver, registered in onCreate and removed in onDestroy, fills the account
 * field with the stored phone when USERSIGNUP is broadcast.
 */
package com.selmerix.fox.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.fox.MainActivity;
import com.selmerix.fox.R;
import com.selmerix.fox.SelectTypeActivity;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.UserResponse;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;

public class UserSigninActivity extends FLActivity{
	ScrollView mScrollView;
	EditText editName,editPWD;
	Button btnSignin, btnfotget,btnsignup;
	String name,psw;
	/**
	 * Taken from the "type" extra in ensureUi and defaults to 0. Any other value makes a
	 * successful sign-in simply close this screen.
	 */
	int type = 0;
	LocalBroadcastManager broadcastManager;
	BroadcastReceiver broadcastReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_signin);
		linkUiVar();
		bindListener();
		ensureUi();
		setSwipeBackEnable(false);
		broadcastManager = LocalBroadcastManager.getInstance(mActivity) ;
		broadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("jycs.fox.city.USERSIGNUP")) {
					String tel = mApp.getPreference("local.jycs.fox.phone");
					// An empty or missing stored phone leaves the account field as it is.
					if (TextUtils.isEmpty(tel) == false) {
						editName.setText(tel);
					}
				}
			}
		} ;
		IntentFilter intentFilter = new IntentFilter() ;
		intentFilter.addAction("jycs.fox.city.USERSIGNUP") ;
		
		broadcastManager.registerReceiver(broadcastReceiver, intentFilter) ;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(broadcastReceiver) ;
	}
	
	@Override
	public void linkUiVar() {
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);
		editName = (EditText) findViewById(R.id.editName);
		editPWD = (EditText) findViewById(R.id.editPWD);
		btnSignin = (Button) findViewById(R.id.btnSignin);
		btnsignup = (Button) findViewById(R.id.btnsignup);
		btnfotget=(Button) findViewById(R.id.btnfotget);
	}

	@Override
	public void bindListener() {
		btnsignup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,UserSignup1Activity.class);
				startActivity(intent);
			}
		});
		btnfotget.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,UserForgetPwdActivity.class);
				startActivity(intent);
			}
		});
		btnSignin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Both values are trimmed, so input that is only spaces counts as empty. The
				// trimmed name is what gets saved as the phone on success.
				name=editName.getText().toString().trim();
				psw= editPWD.getText().toString().trim();
				
				if (name.length()==0) {
					showMessage("账号不能为空！");
				}else if(psw.length()==0){
					showMessage("密码不能为空！");
				}else {
					
					hideSoftInput(editPWD);
					showLoadingLayout();
					new Api(callback,mApp).signIn(name,psw);
				}
			}
		});
		
		
	}

	@Override
	public void ensureUi() {
		type = getIntent().getIntExtra("type", 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			try {
				UserResponse user = gson.fromJson(response, UserResponse.class);
				// All three preferences are written before the sign-in broadcast is sent.
				mApp.setPreference("local.jycs.fox.token", user.token);
				mApp.setPreference("local.jycs.fox.phone", name);
				mApp.setPreference("local.jycs.fox.USERID", user.u_uuid);
				// 广播登录成功
				
				sendBroadcast("jycs.fox.city.USERSIGNIN");
				
				if (type == 0) {
					// Any non-null stored value, including an empty string, routes to
					// MainActivity.
					if (mApp.getPreference("local.jycs.fox.SELECTTYPE") != null) {
						Intent intent = new Intent(mContext, MainActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(mContext, SelectTypeActivity.class);
						startActivity(intent);
					}
				}
				// Runs for every type, so with a non-zero type the user returns to whichever
				// screen opened sign-in.
				UserSigninActivity.this.finish();
			} catch (JsonSyntaxException e) {
				// If parsing throws, nothing is stored, no broadcast is sent and the screen stays
				// open; only the loading layout is dismissed.
				e.printStackTrace();
			}
			dismissLoadingLayout();
		}

		@Override
		public void onFailure(String errMsg) {
			super.onFailure(errMsg);
			showMessage(errMsg);
			dismissLoadingLayout();
		}
	};

}
