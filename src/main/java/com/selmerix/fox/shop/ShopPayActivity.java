/*
 * Runs the checkout screen for one order. It reads the order from intent extras, shows its price,
 * lets the user pick one of three payment categories and submits the payment through Api. Balance
 * payment (category 1) checks the balance loaded by info() against the price, asks the server
 * whether a pay password is set, collects six digits in six single-character fields and sends them
 * through callbackpay. Categories 2 and 3 request pay info with an empty password and pass it to
 * wxpay or alipay. The category 2 outcome arrives as a local broadcast that sets wxFlag, and
 * onResume acts on it.
 */
package com.selmerix.fox.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.selmerix.fox.MainActivity;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.MsgType;
import com.selmerix.fox.type.OrderPayType;
import com.selmerix.fox.type.OrderSubType;
import com.selmerix.fox.type.OrderType;
import com.selmerix.fox.type.ShopCityViewType;
import com.selmerix.fox.type.UserResponse;
import com.selmerix.fox.user.UserSetpaypwdActivity;
import com.selmerix.fox.user.UserSigninActivity;
import com.selmerix.fox.utils.AsyncImageUtils;
import com.selmerix.fox.widget.FLActivity;
import com.selmerix.fox.widget.RoundAngleImageView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;

public class ShopPayActivity extends FLActivity {
	
	/**
	 * Registered in onCreate and unregistered in onDestroy. The receiver does nothing but write
	 * wxFlag, which onResume reads.
	 */
	LocalBroadcastManager broadcastManager;
	BroadcastReceiver subBroadcastReceiver;
	
	ScrollView mScrollView;
	
	TextView textPrice;
	TextView textName;
	RoundAngleImageView imageIcon;
	
	LinearLayout llayout1;
	LinearLayout llayout2;
	
	Button btnSub;
	Button btnWeixin;
	Button btnZhifu;
	Button btnBalance;
	
	TextView textOrder;
	TextView textTotal;
	TextView textBalance;
	
	TextView textBalanceMoney;
	TextView textZhifuMoney;
	TextView textWeiMoney;
	
	/**
	 * Holds the currently highlighted payment option together with btnSelected. Both are null
	 * until the first selectPay call, and selectPay always assigns them as a pair.
	 */
	TextView textSelected=null;
	Button btnSelected=null;
	
	LinearLayout llayoutZhifu;
	LinearLayout llayoutWeixin;
	LinearLayout llayoutBalance;
	
	UserResponse userResponse;
	
	LinearLayout includeTip;
	Button btnllSure;
	Button btnllCancal;
	
	EditText editPoint1;
	EditText editPoint2;
	EditText editPoint3;
	EditText editPoint4;
	EditText editPoint5;
	EditText editPoint6;
	
	LinearLayout includePay;
	Button btnPayCancel;
	Button btnPaySure;
	
	/**
	 * Written only by subBroadcastReceiver. onResume finishes the screen on 2 and leaves it open
	 * for any other value, so the user can choose again.
	 */
	int wxFlag=0;//2表示微信支付成功  3表示微信支付失败
	/**
	 * Payment category sent to Api: 1 is balance, 2 is handed to wxpay and 3 to alipay. Every
	 * selectPay call site sets this right after the call, and ensureUi starts it at 1.
	 */
	int category_id = 1;
	/**
	 * Comes from the "type" extra. When orderSubType is present, 1 routes to getOrderPayInfo and
	 * any other value to getBigOrderPayInfo.
	 */
	int type=0;
	/**
	 * Comes from the "flag" extra. When it is 1, a successful payment also signals ORDER_GO and
	 * opens MainActivity before this screen finishes.
	 */
	int flag = 0;
	/**
	 * Comes from the "shop_type" extra. It only matters when orderSubType is present: 1 shows the
	 * product card and 2 shows the order summary.
	 */
	int shop_type=0;
	
	String pay_pwd="";
	/**
	 * Amount as a string. It is shown on all three option rows and compared with the balance
	 * through str2double.
	 */
	String price="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_shop_submit_pay);
		linkUiVar();
		bindListener();
		ensureUi();
		setSwipeBackEnable(true);
		broadcastManager = LocalBroadcastManager.getInstance(mContext);
		// The filter below admits only two actions, so getAction is non-null here, and each action
		// maps to one wxFlag value.
		subBroadcastReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("order.wechat.success")){
					wxFlag=2;
				}
				else if(intent.getAction().equals("order.wechat.fail")){
					wxFlag=3;
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("order.wechat.success");
		intentFilter.addAction("order.wechat.fail");
		// Must stay paired with unregisterReceiver in onDestroy.
		broadcastManager.registerReceiver(subBroadcastReceiver, intentFilter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(subBroadcastReceiver);
	}
	@Override
	public void linkUiVar() {
		// Must run before bindListener and ensureUi, which use these views. onCreate calls it
		// right after setting the content view.
		mScrollView = (ScrollView)findViewById(R.id.mScrollView);
		textPrice = (TextView)findViewById(R.id.textPrice);
		textName = (TextView)findViewById(R.id.textName);

		imageIcon = (RoundAngleImageView)findViewById(R.id.imageIcon);
		llayout1 = (LinearLayout)findViewById(R.id.llayout1);
		llayout2 = (LinearLayout)findViewById(R.id.llayout2);
		
		textOrder = (TextView)findViewById(R.id.textOrder);
		textTotal = (TextView)findViewById(R.id.textTotal);
		btnSub = (Button)findViewById(R.id.btnSub);
		
		btnWeixin = (Button)findViewById(R.id.btnWeixin);
		btnZhifu = (Button)findViewById(R.id.btnZhifu);
		btnBalance = (Button)findViewById(R.id.btnBalance);
		
		textBalanceMoney = (TextView)findViewById(R.id.textBalanceMoney);
		textBalance = (TextView)findViewById(R.id.textBalance);
		textZhifuMoney = (TextView)findViewById(R.id.textZhifuMoney);
		textWeiMoney = (TextView)findViewById(R.id.textWeixinMoney);
		
		llayoutZhifu = (LinearLayout)findViewById(R.id.llayoutZhifu);
		llayoutWeixin = (LinearLayout)findViewById(R.id.llayoutWeixin);
		llayoutBalance = (LinearLayout)findViewById(R.id.llayoutBalance);
		
		includeTip = (LinearLayout)findViewById(R.id.includeTip);
		btnllSure = (Button)findViewById(R.id.btnSure);
		btnllCancal = (Button)findViewById(R.id.btnCancal);
		
		editPoint1 = (EditText)findViewById(R.id.editPoint1);
		editPoint2 = (EditText)findViewById(R.id.editPoint2);
		editPoint3 = (EditText)findViewById(R.id.editPoint3);
		editPoint4 = (EditText)findViewById(R.id.editPoint4);
		editPoint5 = (EditText)findViewById(R.id.editPoint5);
		editPoint6 = (EditText)findViewById(R.id.editPoint6);
		
		btnPayCancel = (Button)findViewById(R.id.btnPayCancel);
		btnPaySure = (Button)findViewById(R.id.btnPaySure);
		
		includePay = (LinearLayout)findViewById(R.id.includePay);
	}

	/**
	 * Filled from extras in ensureUi. Every payment path uses orderSubType when it is non-null and
	 * otherwise orderType.
	 */
	OrderSubType orderSubType;
	ShopCityViewType shopViewType;
	OrderType orderType;
	@Override
	public void bindListener() {
		// swallow clicks so they don't reach the views behind the password panel
		includePay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Closes the leave-confirmation panel and keeps the screen open. btnllSure below closes it
		// and finishes.
		btnllCancal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				includeTip.setVisibility(View.GONE);
			}
		});
		
		btnllSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				includeTip.setVisibility(View.GONE);
				finish();
			}
		});
		
		// Each option is wired on both its row and its button, so a tap on either selects it. Both
		// listeners set the same category_id.
		llayoutWeixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPay(btnWeixin,textWeiMoney);
				category_id = 2;
			}
		});
		btnWeixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPay(btnWeixin,textWeiMoney);
				category_id = 2;
			}
		});
		llayoutZhifu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPay(btnZhifu,textZhifuMoney);
				category_id = 3;
			}
		});
		btnZhifu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPay(btnZhifu,textZhifuMoney);
				category_id = 3;
			}
		});
		llayoutBalance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPay(btnBalance,textBalanceMoney);
				category_id = 1;
			}
		});
		btnBalance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPay(btnBalance,textBalanceMoney);
				category_id = 1;
			}
		});
		// For balance, the check runs locally first and depends on userResponse from callBack2.
		// With currency "50.00" and price "30", 50.0 >= 30.0, so isSettingPayPwd is requested.
		// With price "80" only the insufficient-balance message appears and nothing is sent.
		btnSub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(orderSubType != null)
				{
					if(category_id==1){
						if(MsStringUtils.str2double(userResponse.currency)>=MsStringUtils.str2double(price)){
							new Api(callBack_pay, mApp).isSettingPayPwd();
						}else{
							showMessage("余额不足，请选择其他支付方式");
						}
					}else{
						// Other categories send an empty password. The reply goes to callBack,
						// which starts the external payment.
						showLoadingLayout("提交支付，请稍后...");
						if(type == 1)
						{
							new Api(callBack, mApp).getOrderPayInfo(orderSubType.order, category_id,"");
						}else
						{
							new Api(callBack, mApp).getBigOrderPayInfo(orderSubType.order, category_id,"");
						}
					}
				}else{
					// Without orderSubType, the order is identified by orderType.order_sn and
					// always goes through getOrderPayInfo.
					if(category_id==1){
						if(MsStringUtils.str2double(userResponse.currency)>=MsStringUtils.str2double(price)){
							new Api(callBack_pay, mApp).isSettingPayPwd();
						}else{
							showMessage("余额不足，请选择其他支付方式");
						}
					}else{
						showLoadingLayout("提交支付，请稍后...");
						new Api(callBack, mApp).getOrderPayInfo(orderType.order_sn, category_id,"");
					}
				}
			}
		});
		// Closing the password panel re-enables submit and restores its label.
		btnPayCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput(editPoint1);
				includePay.setVisibility(View.GONE);
				btnSub.setEnabled(true);
				btnSub.setText("立即支付");
			}
		});
		btnPaySure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The watchers move focus after each character, so joining the six fields gives
				// the password in order. If one field is left empty the length is 5 and the panel
				// stays open with a prompt.
				String p1 = editPoint1.getText().toString().trim();
				String p2 = editPoint2.getText().toString().trim();
				String p3 = editPoint3.getText().toString().trim();
				String p4 = editPoint4.getText().toString().trim();
				String p5 = editPoint5.getText().toString().trim();
				String p6 = editPoint6.getText().toString().trim();
				pay_pwd =  p1 + p2 + p3 + p4+ p5+ p6;
				if(pay_pwd!=null&&pay_pwd.length()!=6)
				{
					showMessage("请先输入6位支付密码");
					return;
				}
				hideSoftInput(editPoint1);
				if(pay_pwd!=null&&pay_pwd.length()>0)
				{
					showLoadingLayout("提交支付，请稍后...");
					// Same routing as btnSub, but it carries the password and uses callbackpay,
					// whose success finishes the screen.
					if(orderSubType != null)
					{
						if(type == 1)
						{
							new Api(callbackpay, mApp).getOrderPayInfo(orderSubType.order, category_id,pay_pwd);
						}else
						{
							new Api(callbackpay, mApp).getBigOrderPayInfo(orderSubType.order, category_id,pay_pwd);
						}
					}else{
						new Api(callbackpay, mApp).getOrderPayInfo(orderType.order_sn, category_id,pay_pwd);
					}
					// Keeps the user from submitting twice while the request is pending.
					// callbackpay re-enables the button on both success and failure.
					btnSub.setEnabled(false);
					includePay.setVisibility(View.GONE);
				}
				else{
					showMessage("请先输入支付密码");
				}
			}
		});
		// When a field reaches one character, focus moves to the next field, so the digits fill
		// left to right. The same pattern repeats down to editPoint5, and editPoint6 has no
		// watcher because it is last.
		editPoint1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str=s.toString();
				if(str.length()==1){
					editPoint2.setFocusableInTouchMode(true);
					editPoint2.setFocusable(true);
					editPoint2.requestFocus();
				}
			}
		});
		editPoint2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str=s.toString();
				if(str.length()==1){
					editPoint3.setFocusableInTouchMode(true);
					editPoint3.setFocusable(true);
					editPoint3.requestFocus();
				}
			}
		});
		editPoint3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str=s.toString();
				if(str.length()==1){
					editPoint4.setFocusableInTouchMode(true);
					editPoint4.setFocusable(true);
					editPoint4.requestFocus();
				}
			}
		});
		editPoint4.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str=s.toString();
				if(str.length()==1){
					editPoint5.setFocusableInTouchMode(true);
					editPoint5.setFocusable(true);
					editPoint5.requestFocus();
				}
			}
		});
		editPoint5.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str=s.toString();
				if(str.length()==1){
					editPoint6.setFocusableInTouchMode(true);
					editPoint6.setFocusable(true);
					editPoint6.requestFocus();
				}
			}
		});
	}
	@Override
	public void ensureUi() {
		setNavbarTitleText("立即支付");
		
		// The extras are read before any branch below uses them.
		type = getIntent().getIntExtra("type", 0);
		flag = getIntent().getIntExtra("flag", 0);
		shop_type = getIntent().getIntExtra("shop_type", 0);
		orderSubType = (OrderSubType)getIntent().getSerializableExtra("orderSubType");
		shopViewType = (ShopCityViewType)getIntent().getSerializableExtra("shopViewType");
		orderType = (OrderType)getIntent().getSerializableExtra("orderType");
		// Stays hidden until callBack2 finishes, whether the account info parses or not, so the
		// options are not shown before the balance request returns.
		mScrollView.setVisibility(View.GONE);
		if(orderSubType != null)
		{
			if(shop_type == 1)
			{
				if(orderSubType.good_name!=null)
				{
					textName.setText(orderSubType.good_name);
					textPrice.setText("￥"+orderSubType.good_price);
					String url = orderSubType.image;
					if (!TextUtils.isEmpty(url)) {
						// The corner radius scales with screen density: at density 2.0, 30 becomes
						// 60 pixels. It is set only once a bitmap has actually loaded.
						final float density = getMetricsDensity();
						AsyncImageUtils.loadUrlDrawable(mContext, url, new UrlImageViewCallback(){
							@Override
							public void onLoaded(ImageView imageView, Bitmap bitmap, String url, boolean loadedFromCache) {
								if(bitmap!=null){
									imageIcon.setxRadius(30*density);
									imageIcon.setyRadius(30*density);
									imageIcon.setImageBitmap(bitmap);
								}
							}
						});
					}
				}
				llayout1.setVisibility(View.VISIBLE);
				llayout2.setVisibility(View.GONE);
				price = orderSubType.pay_price;
			}
			else if(shop_type == 2)
			{
				// pay_total is preferred when present, and pay_price is the fallback.
				if(orderSubType.pay_total!=null)
				{
					price = orderSubType.pay_total;
				}else{
					price = orderSubType.pay_price;
				}
				textTotal.setText(price+"元");
				textOrder.setText("订单编号："+orderSubType.order);
				llayout1.setVisibility(View.GONE);
				llayout2.setVisibility(View.VISIBLE);
			}
			// Balance is preselected for every kind of order.
			selectPay(btnBalance,textBalanceMoney);
			category_id = 1;
		}else{
			price = orderType.pay_price;
			textTotal.setText(price+"元");
			textOrder.setText("订单编号："+orderType.order_sn);
			llayout1.setVisibility(View.GONE);
			llayout2.setVisibility(View.VISIBLE);
			selectPay(btnBalance,textBalanceMoney);
			category_id = 1;
		}
		
		textZhifuMoney.setText("￥"+price);
		textWeiMoney.setText("￥"+price);
		textBalanceMoney.setText("￥"+price);
		
		showLoadingLayout("努力加载中...");
		// Fills userResponse, which the balance check in btnSub reads.
		new Api(callBack2, mApp).info();
		
		// The navbar left button opens the confirmation panel instead of closing, the same as the
		// back key in onKeyDown.
		getLeft().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				includeTip.setVisibility(View.VISIBLE);
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs when the user comes back from the external payment. A wxFlag of 2 means the success
		// broadcast arrived while the screen was away. With flag 1 the code signals ORDER_GO and
		// opens MainActivity, and the screen finishes in either case.
		if(wxFlag==1){
		}else if(wxFlag==2){
			if(flag == 1){
				sendBroadcast("jycs.fox.city.ORDER_GO");
				Intent mainIntent = new Intent(mContext,MainActivity.class);
				startActivity(mainIntent);
			}
			finish();
		}else if(wxFlag==3){
		}else{
			
		}
	}
	/**
	 * Handles the isSettingPayPwd reply. A flag of 1 means a password exists, so the digit panel
	 * opens with focus and the keyboard on the first field. Any other parsed reply sends the user
	 * to UserSetpaypwdActivity.
	 */
	CallBack callBack_pay = new CallBack() {
		
		@Override
		public void onSuccess(String responseBody) {
			Gson gson = new Gson();
			try {
				MsgType msgType = gson.fromJson(responseBody, MsgType.class);
				if(msgType != null && msgType.flag ==1)
				{
					includePay.setVisibility(View.VISIBLE);
					editPoint1.setFocusableInTouchMode(true);
					editPoint1.setFocusable(true);
					editPoint1.requestFocus();
					openKeyboard();
				}else{
					showMessage("请先设置支付密码");
					Intent intent =new Intent(mContext,UserSetpaypwdActivity.class);
					startActivity(intent);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(String error) {
			super.onFailure(error);
			// An error text containing the login word clears the stored token, phone and push
			// preferences and opens sign-in. callBack and callBack2 repeat this same handling.
			if(error.contains("登录")){
				showMessage("登录状态失效，请重新登录");
				mApp.setPreference("local.jycs.fox.token", "");
				mApp.setPreference("local.jycs.fox.phone", null);
				mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
				Intent intent = new Intent();
				intent.setClass(mContext, UserSigninActivity.class);
				mActivity.startActivity(intent);
			}else{
				showMessage(error);
			}
		}
	};
	/**
	 * Handles the password-carrying payment. Success always sends ORDER_UPDATE and finishes, and
	 * with flag 1 it also sends ORDER_GO and opens MainActivity first.
	 */
	CallBack callbackpay = new CallBack() {
		
		@Override
		public void onSuccess(String responseBody) {
			showMessage("支付成功");
			dismissLoadingLayout();
			if(flag == 1)
			{
				Intent intent = new Intent();
				intent.setAction("jycs.fox.city.ORDER_GO");
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
				Intent mainIntent = new Intent(mContext,MainActivity.class);
				startActivity(mainIntent);
			}
			sendBroadcast("jycs.fox.city.ORDER_UPDATE");
			btnSub.setEnabled(true);
			finish();
		}
		@Override
		public void onFailure(String error) {
			super.onFailure(error);
			showMessage(error);
			dismissLoadingLayout();
			// Failure clears all six digit fields, so the password must be typed again. btnPaySure
			// already hid the panel, and submit is re-enabled to reopen it.
			editPoint1.setText("");
			editPoint2.setText("");
			editPoint3.setText("");
			editPoint4.setText("");
			editPoint5.setText("");
			editPoint6.setText("");
			btnSub.setEnabled(true);
		}
	};
	CallBack callBack = new CallBack() {
		@Override
		public void onSuccess(String responseBody) {
			Gson gson = new Gson();
			try {
				// payinfo is dispatched by the category_id current when the reply arrives. A null
				// payinfo launches nothing, and the loading layout is dismissed after the try
				// either way.
				OrderPayType orderPayType = gson.fromJson(responseBody, OrderPayType.class);
				if(orderPayType.payinfo != null)
				{
					if(category_id == 2)
					{
						wxpay(orderPayType.payinfo);
					}else if(category_id == 3)
					{
						alipay(orderPayType.payinfo,flag);
					}
				}
			} catch (JsonIOException e) {
				e.printStackTrace();
			}
			dismissLoadingLayout();
		}
		
		@Override
		public void onFailure(String error) {
			super.onFailure(error);
			dismissLoadingLayout();	
			if(error.contains("登录")){
				showMessage("登录状态失效，请重新登录");
				mApp.setPreference("local.jycs.fox.token", "");
				mApp.setPreference("local.jycs.fox.phone", null);
				mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
				Intent intent = new Intent();
				intent.setClass(mContext, UserSigninActivity.class);
				mActivity.startActivity(intent);
			}else{
				showMessage(error);
			}
		}
	};
	CallBack callBack2 = new CallBack() {
		@Override
		public void onSuccess(String responseBody) {
			Gson gson = new Gson();
			try {
				// The stored userResponse is what the balance check compares against the price.
				userResponse = gson.fromJson(responseBody, UserResponse.class);
				if(userResponse != null)
				{
					textBalance.setText("账户余额：￥"+userResponse.currency);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			mScrollView.setVisibility(View.VISIBLE);
			dismissLoadingLayout();
		}
		
		@Override
		public void onFailure(String error) {
			super.onFailure(error);
			dismissLoadingLayout();
			if(error.contains("登录")){
				showMessage("登录状态失效，请重新登录");
				mApp.setPreference("local.jycs.fox.token", "");
				mApp.setPreference("local.jycs.fox.phone", null);
				mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
				Intent intent = new Intent();
				intent.setClass(mContext, UserSigninActivity.class);
				mActivity.startActivity(intent);
			}else{
				// Non-login failures show a retry panel that calls info() again with this same
				// callback, so a later success still reveals the scroll view.
				showTipsLayout("连接失败",error,"重试",new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissLoadingLayout();
						showLoadingLayout("努力加载中...");
						new Api(callBack2, mApp).info();
					}
				});
			}
		}
	};
	
	
	/**
	 * Keeps at most one option button selected by clearing the previous pair before marking the
	 * new one. Checking textSelected alone is enough because it is always assigned together with
	 * btnSelected.
	 */
	public void selectPay(Button btn,TextView textView){
		if(textSelected!=null){
			textSelected.setVisibility(View.GONE);
			btnSelected.setSelected(false);
		}
		textSelected = textView;
		btnSelected = btn;
		textSelected.setVisibility(View.GONE);
		btnSelected.setSelected(true);
	}
	
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean result = true;
	if(keyCode == KeyEvent.KEYCODE_DEL){		
		if(editPoint6.isFocused()){
			if(editPoint6.getText().toString().length()>0){
				editPoint6.setText("");
			}else{
				editPoint5.setText("");
				editPoint5.setFocusableInTouchMode(true);
				editPoint5.setFocusable(true);
				editPoint5.requestFocus();
			}
		}else if(editPoint5.isFocused()){
			if(editPoint5.getText().toString().length()>0){
				editPoint5.setText("");
			}else{
				editPoint4.setFocusableInTouchMode(true);
				editPoint4.setFocusable(true);
				editPoint4.requestFocus();
				editPoint4.setText("");
			}
		}else if(editPoint4.isFocused()){
			if(editPoint4.getText().toString().length()>0){
				editPoint4.setText("");
			}else{
				editPoint3.setText("");
				editPoint3.setFocusableInTouchMode(true);
				editPoint3.setFocusable(true);
				editPoint3.requestFocus();
			}
		}else if(editPoint3.isFocused()){
			if(editPoint3.getText().toString().length()>0){
				editPoint3.setText("");
			}else{
				editPoint2.setText("");
				editPoint2.setFocusableInTouchMode(true);
				editPoint2.setFocusable(true);
				editPoint2.requestFocus();
			}
		}else if(editPoint2.isFocused()) {
			if(editPoint2.getText().toString().length()>0){
				editPoint2.setText("");
			}else{
				editPoint1.setText("");
				editPoint1.setFocusableInTouchMode(true);
				editPoint1.setFocusable(true);
				editPoint1.requestFocus();
			}
		}
	}else if(keyCode == KeyEvent.KEYCODE_BACK){
		includeTip.setVisibility(View.VISIBLE);
	}else{
		result = super.onKeyDown(keyCode, event);
	}
	return result;
};
}
