/*
 * Second signup step: shows a picture code from the Code singleton and continues to
 * UserSignup3Activity, forwarding the "tel" extra, only when the typed text matches that code
 * ignoring case. ensureUi reads tel and shows the first picture after the listeners are bound, and
 * tapping the picture replaces both the image and the expected code. Like the first step, it stays
 * on the back stack and finishes when a "jycs.fox.city.USERSIGNUP" intent reaches its local
 * receiver, which onDestroy unregisters.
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

import com.selmerix.fox.R;
import com.selmerix.fox.utils.Code;
import com.selmerix.fox.widget.FLActivity;

public class UserSignup2Activity extends FLActivity {

	LocalBroadcastManager broadcastManager;
	BroadcastReceiver broadcastReceiver;
	Button btnSub;
	/**
	 * Overwritten in ensureUi with the extra passed by UserSignup1Activity.
	 */
	String tel = "";
	EditText editPwd;
	ImageView imageCode;
	/**
	 * Expected text for the picture currently shown; replaced whenever a new picture is drawn.
	 */
	String pictureCode = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.navSetContentView(R.layout.activity_user_signup2);
		linkUiVar();
		bindListener();
		ensureUi();
		this.setSwipeBackEnable(false);

		broadcastManager = LocalBroadcastManager.getInstance(this.mActivity);
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("jycs.fox.city.USERSIGNUP")) {
					finish();
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("jycs.fox.city.USERSIGNUP");

		broadcastManager.registerReceiver(broadcastReceiver, intentFilter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void linkUiVar() {
		editPwd = (EditText) findViewById(R.id.editPwd);
		btnSub = (Button) findViewById(R.id.btnSub);
		imageCode = (ImageView) findViewById(R.id.imageCode);
		// Starts disabled; the watcher on editPwd enables it once any text is typed.
		btnSub.setEnabled(false);

	}

	@Override
	public void bindListener() {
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
				if (s.length() > 0) {
					btnSub.setSelected(true);
					btnSub.setEnabled(true);
				} else {
					btnSub.setSelected(false);
					btnSub.setEnabled(false);
				}

			}
		});

		btnSub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// editPwd holds the entered picture code here; after trim, blank input gets a
				// prompt instead of a comparison.
				String code = editPwd.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					showMessage("请填写验证码");
				} else {

					// The comparison ignores case, so "aB3x" matches "AB3X". pictureCode is set in
					// ensureUi before any click, so it holds a value here.
					if (!code.toLowerCase().equals(pictureCode.toLowerCase())){
						showMessage("验证码不正确,请重新输入");
						return;
					}
					Intent intent = new Intent(mContext,
							UserSignup3Activity.class);
					intent.putExtra("tel", tel);
					// This screen stays open beneath the next one, so backing out of the next step
					// returns to the same picture and code.
					startActivity(intent);
				}

			}
		});

		imageCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bitmap is fetched before the code so that pictureCode matches the picture now on
				// screen. Each tap replaces both.
				imageCode.setImageBitmap(Code.getInstance().getBitmap());
				pictureCode = Code.getInstance().getCode();
			}
		});

	}

	@Override
	public void ensureUi() {
		setNavbarTitleText("验证图形码");

		// Read after bindListener, which is fine because only the submit click uses tel and it
		// cannot run before onCreate returns.
		tel = getIntent().getStringExtra("tel");
		imageCode.setImageBitmap(Code.getInstance().getBitmap());
		pictureCode = Code.getInstance().getCode();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
