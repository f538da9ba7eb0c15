/*
 * Collects a real name, an Alipay account and a verification code and submits them with addAliPay;
 * on success it broadcasts ALI_ADD and closes the page. The code is requested for the phone number
 * saved in preferences. A successful request starts TimeCount, which keeps the resend link
 * disabled for 60 seconds while showing the remaining time. The timer is built in linkUiVar during
 * onCreate and cancelled in onDestroy.
 */
package com.selmerix.fox.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.MsgType;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;

public class BankAlipayActivity extends FLActivity {
	private Button btnSub;
	private EditText editAddress,editnum,editname,editCode;
	private LayoutInflater mInflater;
	private LinearLayout llayoutDialog,llayoutBank,llayoutTime;
	private TextView TextBank,textGetcode;
	/**
	 * Created in linkUiVar. onDestroy cancels it, so no tick updates the views after the page is
	 * gone.
	 */
	private TimeCount timeCount;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_user_alipay_add);
		mInflater=(LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		linkUiVar();
		bindListener();
		ensureUi();
		setSwipeBackEnable(true);
		init();
	}
	private void init() {
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timeCount.cancel();
	}
	@Override
	public void linkUiVar() {
		timeCount = new TimeCount(60000, 1000);
		editAddress=(EditText) findViewById(R.id.editAddress);
		editnum=(EditText) findViewById(R.id.editnum);
		editname=(EditText) findViewById(R.id.editname);
		editCode=(EditText) findViewById(R.id.editCode);
		
		TextBank=(TextView) findViewById(R.id.TextBank);
		textGetcode=(TextView) findViewById(R.id.textGetcode);
		
		llayoutDialog=(LinearLayout) findViewById(R.id.llayoutDialog);
		llayoutBank=(LinearLayout) findViewById(R.id.llayoutBank);
		llayoutTime=(LinearLayout) findViewById(R.id.llayoutTime);
		
		btnSub=(Button) findViewById(R.id.btnSub);
		
	}
	@Override
	public void bindListener() {
		btnSub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String realName=editnum.getText().toString();
				String account=editname.getText().toString();
				String code=editCode.getText().toString();
				// Fields are checked in the order account, name, code, and only the first empty
				// one is reported.
				if(account.length()==0 ){
					showMessage("请填写帐号");
					return;
				}else if(realName.length()==0){
					showMessage("请填写姓名");
					return;
				}else if(code.length()==0){
					showMessage("请填写验证码");
					return;
				}
				hideSoftInput(editAddress);
				// call_sub clears this layer on both success and failure.
				showLoadingLayout("努力加载中...");
				
				// editnum holds the account's real name and editname the account itself.
				new Api(call_sub, mApp).addAliPay(realName,account,code);
				}
		});
		llayoutDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				llayoutDialog.setVisibility(View.GONE);
			}
		});
		textGetcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone comes from the preference that the expired-session handling below sets
				// to null.
				String phone = mApp.getPreference("local.jycs.fox.phone");
				new Api(callback, mApp).getCode(phone,1);
			}
		});
	}
	@Override
	public void ensureUi() {
		setNavbarTitleText("新增支付宝信息");
	}
	CallBack call_sub=new CallBack() {
		@Override
		public void onSuccess(String response) {
			showMessage("添加成功");
			sendBroadcast("jycs.fox.city.ALI_ADD");
			mActivity.finish();
			dismissLoadingLayout();
		}
		
		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			dismissLoadingLayout();
			// The same expired-session handling as the payment page: the preferences are cleared
			// and the sign-in page opens.
			if(message.contains("登录")){
				showMessage("登录状态失效，请重新登录");
				mApp.setPreference("local.jycs.fox.token", "");
				mApp.setPreference("local.jycs.fox.phone", null);
				mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
				Intent intent=new Intent();
				intent.setClass(mContext,UserSigninActivity.class);
				mActivity.startActivity(intent);
			}else
				showMessage(message);
		}
	};

	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			try {

				MsgType msgType = gson.fromJson(response, MsgType.class);

				// The server's message is shown and then the countdown starts. A response that
				// fails to parse starts no timer, so the link stays clickable.
				showMessage(msgType.message);
				
				timeCount.start();

			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String message) {
			
			super.onFailure(message);
			showMessage(message);
		}

	};
	
	BroadcastReceiver bankBroadcastReceiver;
	 String bankname,bankid;
	/**
	 * Counts down 60 seconds in one-second steps. The resend link is disabled on each tick and
	 * clickable again only when the count ends.
	 */
	class TimeCount extends CountDownTimer {
		  public TimeCount(long millisInFuture, long countDownInterval) {
		      super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		  }
		  @Override
		  public void onFinish() {//计时完毕时触发
		      textGetcode.setText("重新发送");
		      textGetcode.setClickable(true);
		  }
		  @Override
		  public void onTick(long millisUntilFinished){//计时过程显示
			  textGetcode.setClickable(false);
			  // Whole seconds come from integer division; for example, 45300 ms left shows
			  // 重新发送(45).
			  textGetcode.setText("重新发送(" + millisUntilFinished / 1000+")"); 
		   
		  }
	  }
}
