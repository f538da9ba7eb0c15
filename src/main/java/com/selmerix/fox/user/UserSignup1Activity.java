/*
 * Collects a phone number, checks that it is 11 characters after trimming and that the agreement
 * toggle is on, then opens UserSignup2Activity with the number as the "tel" extra. onCreate runs
 * linkUiVar, bindListener and ensureUi in that order, since the listeners use the views found
 * first. This screen is left on the back stack. A local receiver, registered in onCreate and
 * removed in onDestroy, finishes it when a "jycs.fox.city.USERSIGNUP" intent arrives; the later
 * signup screens pass that action to sendBroadcast.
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
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;

public class UserSignup1Activity extends FLActivity {

	EditText editPhone;
	ImageView imageCancal;
	Button btnAgree, btnNext;
	TextView textAgreement;
	EditText editCode, editPWD, editAgain;

	LocalBroadcastManager broadcastManager;
	BroadcastReceiver broadcastReceiver;

	/**
	 * Mirrors btnAgree's selected state; it starts true because linkUiVar selects the button.
	 */
	boolean is_select = true;

	/**
	 * Set from the trimmed phone text on each next-button click and read by both CallBack objects.
	 */
	String tel;
	TextView textGetcode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.navSetContentView(R.layout.activity_user_signup1);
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
		// Unregistering here pairs with the registration in onCreate, so the receiver is not kept
		// after the activity is destroyed.
		broadcastManager.unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void linkUiVar() {
		editPhone = (EditText) findViewById(R.id.editPhone);
		imageCancal = (ImageView) findViewById(R.id.imageCancal);
		btnAgree = (Button) findViewById(R.id.btnAgree);
		btnAgree.setSelected(true);
		btnNext = (Button) findViewById(R.id.btnNext);
		// Stays disabled until the phone field has text; the watcher bound below toggles it.
		btnNext.setEnabled(false);
		textAgreement = (TextView) findViewById(R.id.textAgreement);
		textGetcode = (TextView) findViewById(R.id.textGetcode);
		editPWD = (EditText) findViewById(R.id.editPWD);
		editCode = (EditText) findViewById(R.id.editCode);
		editAgain = (EditText) findViewById(R.id.editAgain);

	}

	@Override
	public void bindListener() {
		imageCancal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editPhone.setText("");
			}
		});

		btnAgree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the selected state and keeps is_select in step, since the next button
				// checks the flag rather than the view.
				if (btnAgree.isSelected()) {
					btnAgree.setSelected(false);
					is_select = false;
				} else {
					btnAgree.setSelected(true);
					is_select = true;
				}
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// trim drops only outer spaces, so " 12345678901 " passes as 11 characters while
				// "123 4567 8901" is 13 and is rejected.
				tel = editPhone.getText().toString().trim();
				if (tel.length() == 0) {
					showMessage("请输入手机号!");
				} else if (tel.length() != 11) {
					showMessage("请输入手机号!");
				} else {
					if (!is_select) {
						showMessage("同意注册协议才能进行下一步");
					} else {
						hideSoftInput(editPhone);
						Intent intent = new Intent();
						// This screen is not finished here, so backing out of the next step
						// returns to it with the number still entered.
						intent.setClass(mContext, UserSignup2Activity.class);
						intent.putExtra("tel", tel);
						startActivity(intent);
					}
				}

			}
		});

		textAgreement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, UserAgreementActivity.class);
				startActivity(intent);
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
				// Any character, even a space, enables the button; the 11-character rule is
				// applied only on click.
				if (s.length() > 0) {
					btnNext.setSelected(true);
					btnNext.setEnabled(true);
				} else {
					btnNext.setSelected(false);
					btnNext.setEnabled(false);
				}

			}
		});

	}

	@Override
	public void ensureUi() {
		setNavbarTitleText("验证手机号");
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	public void msgSent() {
		// Counts 60 seconds in one-second ticks; integer division shows 59999 ms as 59.
		// textGetcode is re-enabled only when the count ends.
		new CountDownTimer(60 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				textGetcode.setText("再次发送 (" + millisUntilFinished / 1000 + ")");
			}

			@Override
			public void onFinish() {
				textGetcode.setText("再次发送");
				textGetcode.setEnabled(true);
			};
		}.start();
	}

	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String succObj) {
			Intent intent = new Intent();
			intent.setClass(mContext, UserSuccessActivity.class);
			intent.putExtra("tel", tel);
			startActivity(intent);
			// Sends the action this class's own receiver listens for, so the other signup screens
			// registered for it can close as well.
			sendBroadcast("jycs.fox.city.USERSIGNUP");
			mActivity.finish();

			((FLActivity) mActivity).dismissLoadingLayout();
		}

		@Override
		public void onFailure(String failMsg) {
			super.onFailure(failMsg);
			showMessage(failMsg);
			((FLActivity) mActivity).dismissLoadingLayout();
		}
	};

	/**
	 * On success it shows a fixed message and starts the resend countdown; on failure it
	 * re-enables textGetcode right away instead.
	 */
	CallBack callbackForcode = new CallBack() {
		@Override
		public void onSuccess(String succObj) {
			Gson gson = new Gson();

			try {
				showMessage("短信发送成功,请注意查收");
				msgSent();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String failMsg) {
			super.onFailure(failMsg);
			showMessage(failMsg);
			textGetcode.setEnabled(true);
		}
	};

}
