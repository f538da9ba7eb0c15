/*
 * First step of a password reset. The user enters a phone number and types the characters shown in
 * a locally generated picture. If the typed text matches the expected text, ignoring case, the
 * phone number is passed as the "tel" extra to UserForgetPwd2Activity. The picture and its
 * expected text are read together from the Code singleton, both in ensureUi and on each tap of the
 * image. A local broadcast receiver lives from onCreate to onDestroy and closes this screen when
 * the USERPWDREFRESH action is posted.
 */
package com.selmerix.fox.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.fox.R;
import com.selmerix.fox.utils.Code;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;

public class UserForgetPwdActivity extends FLActivity {
	ImageView imageCode;
	EditText editPhone, editPwd;
	Button btnSub;
	ImageView imageCancal;

	LocalBroadcastManager broadcastManager;
	BroadcastReceiver broadcastReceiver;
	/**
	 * Expected text of the picture currently in imageCode. It is read right after the bitmap in
	 * ensureUi and in the image tap handler, and the submit handler compares against it.
	 */
	String pictureCode = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_user_psw_forget1);
		linkUiVar();
		bindListener();
		ensureUi();
		setSwipeBackEnable(false);
		
		broadcastManager = LocalBroadcastManager.getInstance(mActivity) ;
		// The receiver is kept in a field so that onDestroy can unregister this same instance.
		broadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("jycs.fox.city.USERPWDREFRESH")) {
					finish() ;
				}
			}
		} ;
		IntentFilter intentFilter = new IntentFilter() ;
		intentFilter.addAction("jycs.fox.city.USERPWDREFRESH") ;
		broadcastManager.registerReceiver(broadcastReceiver, intentFilter) ;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate. Without it, the broadcast manager would
		// keep a reference to the destroyed activity.
		broadcastManager.unregisterReceiver(broadcastReceiver) ;
	}

	@Override
	public void linkUiVar() {
		imageCode = (ImageView) findViewById(R.id.imageCode);
		editPhone = (EditText) findViewById(R.id.editPhone);
		editPwd = (EditText) findViewById(R.id.editPwd);
		btnSub = (Button) findViewById(R.id.btnSub);
		imageCancal = (ImageView) findViewById(R.id.imageCancal);

		// Submit starts disabled. The phone field's afterTextChanged enables it once the field has
		// text.
		btnSub.setSelected(false);
		btnSub.setEnabled(false);
	}

	@Override
	public void bindListener() {
		imageCancal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editPhone.setText("");
			}
		});

		editPhone.addTextChangedListener(new TextWatcher() {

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
				// Only the phone field drives the button and the clear icon. An empty code field
				// still leaves Submit enabled, so the click handler checks the code itself.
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
		btnSub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String phone = editPhone.getText().toString();
				String code = editPwd.getText().toString();

				if (phone.length() == 0) {
					showMessage("请输入注册的手机号!");
					return;
				}
				if (TextUtils.isEmpty(code)) {
					showMessage("请填写验证码");
					return;
				}

				// 图形验证码在本地比对，忽略大小写
				if (!code.toLowerCase().equals(pictureCode.toLowerCase())) {
					showMessage("验证码不正确,请重新输入");
					return;
				}

				// Only the phone number is carried forward. The picture code is checked here and
				// sent nowhere.
				hideSoftInput(editPhone);
				Intent intent = new Intent(mContext,
						UserForgetPwd2Activity.class);
				intent.putExtra("tel", phone);
				startActivity(intent);

			}
		});
		imageCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each tap shows a new bitmap and replaces pictureCode, so text typed for the
				// previous picture no longer matches.
				imageCode.setImageBitmap(Code.getInstance().getBitmap());
				pictureCode = Code.getInstance().getCode();

			}
		});
	}

	@Override
	public void ensureUi() {
		setNavbarTitleText("重置密码");
		imageCode.setImageBitmap(Code.getInstance().getBitmap());
		pictureCode = Code.getInstance().getCode();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 获取短信验证码
	 */
	CallBack callbackForcode = new CallBack() {
		@Override
		public void onSuccess(String str) {
			Gson gson = new Gson();
			try {
				showMessage("短信发送成功,请注意查收");
			} catch (JsonSyntaxException e) {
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

	/**
	 * On success, shows a message, finishes mActivity and hides the loading layout. On failure,
	 * shows the server's error text and hides the loading layout.
	 */
	CallBack callback_reset = new CallBack() {
		@Override
		public void onSuccess(String str) {
			showMessage("密码重置成功！");
			mActivity.finish();
			((FLActivity) mActivity).dismissLoadingLayout();
		}

		@Override
		public void onFailure(String errMsg) {
			super.onFailure(errMsg);
			showMessage(errMsg);
			((FLActivity) mActivity).dismissLoadingLayout();
		}
	};

}
