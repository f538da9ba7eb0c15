/*
 * Second step of the password reset. It shows the phone number from the "tel" extra, requests a
 * verification code through Api.getCode, and forwards the typed code with tel to
 * UserForgetPwd3Activity. Tapping textGetcode disables it; a successful send starts the 60 second
 * countdown in msgSent, which re-enables it, while a failure re-enables it at once. A local
 * broadcast receiver for "jycs.fox.city.USERPWDREFRESH", the action UserForgetPwd3Activity sends
 * after a successful reset, finishes this screen. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.selmerix.fox.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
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
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;

public class UserForgetPwd2Activity extends FLActivity {
	
	TextView textTel;
	ImageView imageCancal;
	TextView textGetcode;
	EditText editPwd;
	Button btnSub;
	/**
	 * Kept as fields so that onDestroy unregisters the same receiver instance on the same manager.
	 */
	LocalBroadcastManager broadcastManager;
	BroadcastReceiver broadcastReceiver;
	/**
	 * Set from the intent in ensureUi and read by both the code request and the submit handler.
	 */
	String tel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_user_psw_forget2);
		linkUiVar();
		bindListener();
		ensureUi();
		setSwipeBackEnable(false);
		broadcastManager  = LocalBroadcastManager.getInstance(mActivity);

		broadcastReceiver =new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The filter registers only this action, so this check matches every delivery the
				// receiver gets.
				if (action.equals("jycs.fox.city.USERPWDREFRESH")) {
					finish();
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("jycs.fox.city.USERPWDREFRESH");
		broadcastManager.registerReceiver(broadcastReceiver, intentFilter);

	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here stops a later broadcast from calling finish on an activity that is
		// already destroyed.
		broadcastManager.unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void linkUiVar() {
		textGetcode = (TextView) this.findViewById(R.id.textGetcode);
		editPwd = (EditText) this.findViewById(R.id.editPwd);
		btnSub = (Button) this.findViewById(R.id.btnSub);
		textTel = (TextView) this.findViewById(R.id.textTel);
		imageCancal = (ImageView) this.findViewById(R.id.imageCancal);

		// Starts disabled; the editPwd watcher enables it once the field has text.
		btnSub.setSelected(false);
		btnSub.setEnabled(false);
	}

	@Override
	public void bindListener() {
		textGetcode.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingLayout("正在发送,请稍后...");
				new Api(callbackForcode,mApp).getCode(tel,1);
				// Disabled right after the request is sent so that repeated taps cannot fire more
				// requests while one is pending.
				textGetcode.setEnabled(false);
			}
		});
		imageCancal.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editPwd.setText("");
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
				// editPwd holds the verification code on this screen, as the submit handler shows.
				if (s.length() > 0) {
					btnSub.setSelected(true);
					btnSub.setEnabled(true);
					imageCancal.setVisibility(View.VISIBLE);
				} else {
					btnSub.setSelected(false);
					btnSub.setEnabled(false);
					imageCancal.setVisibility(View.GONE);
				}
			}
		});
		btnSub.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(tel.length() == 0) {
					showMessage("请输入手机号!");
				}else{
					String code = editPwd.getText().toString();
					if(code.length() == 0) {
						showMessage("请输入验证码");
					}else{
						hideSoftInput(editPwd);
						// The code is not checked here; it travels with tel to the next step,
						// which sends it with resetPwd.
						Intent intent = new Intent(mContext, UserForgetPwd3Activity.class);
						intent.putExtra("tel", tel);
						intent.putExtra("code",code);
						startActivity(intent);
					}
				}
			}
		});
	}

	CallBack callbackForcode=new CallBack(){
		@Override
		public void onSuccess(String response) {
			dismissLoadingLayout();
			Gson gson = new Gson();
			try {
				MsgType msgType = gson.fromJson(response, MsgType.class);
				// Prefers the server's message and falls back to a fixed success text. msgSent
				// runs in both cases.
				if(msgType!=null&&msgType.message!=null){
					showMessage(msgType.message);
				}else {
					showMessage("短信发送成功,请注意查收");
				}
				msgSent();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			showMessage(message);
			// Re-enabled immediately so the user can retry without waiting for a countdown.
			textGetcode.setEnabled(true);
			dismissLoadingLayout();
		}
	};
	
	@Override
	public void ensureUi() {
		setNavbarTitleText("验证身份");
		tel = getIntent().getStringExtra("tel");
		textTel.setText(tel+"的手机上");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	public void msgSent() {
		// Runs 60,000 ms in total, ticking every 1,000 ms. Integer division truncates, so 59,400
		// ms remaining displays "(59)".
		CountDownTimer checkTimer = new CountDownTimer(60*1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				textGetcode.setText("重新发送 ("+millisUntilFinished/1000+")");
			}

			@Override
			public void onFinish() {
				textGetcode.setText("重新发送");
				textGetcode.setEnabled(true);
			}
		};
		checkTimer.start();
	}
}
