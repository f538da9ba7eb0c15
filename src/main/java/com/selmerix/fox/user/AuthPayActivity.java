/*
 * Runs the membership payment page. It fetches the price, lets the user pick WeChat or the second
 * payment option, submits the order and passes the returned pay info to wxpay or alipay. Two
 * callbacks carry the flow: callBack fills in the price and a default choice, and callBack2 turns
 * the order response into the payment call. Results arrive as local broadcasts: an order update
 * moves straight to the success page, while a WeChat result is stored in wxFlag and acted on in
 * onResume.
 */
package com.selmerix.fox.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.MsgType;
import com.selmerix.fox.type.OrderPayType;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;

public class AuthPayActivity extends FLActivity{
	TextView textSelected=null;
	Button btnSelected=null;
	/**
	 * WeChat result from the broadcasts. It is 0 until one arrives, 2 on success and 3 on failure,
	 * and onResume reads it; only 2 leads anywhere.
	 */
	int wxFlag=0;
	LocalBroadcastManager broadcastManager;
	BroadcastReceiver broadcastReceiver;
	/**
	 * Price text from the price response. It stays null until that request succeeds and is sent
	 * unchanged with the order.
	 */
	String price;
	/**
	 * Chosen method: 1 routes the pay info to wxpay and 2 to alipay. The bank option never changes
	 * it.
	 */
	int category_id=1;
	/**
	 * Read from the "type" extra with default 0. A value of 0 submits a first payment; any other
	 * value sends the repeat-payment request.
	 */
	int type=0;
	Button btnWeixin,btnZhifu,btnBank,btnSub;
	LinearLayout llayoutWeixin,llayoutZhifu,llayoutBank;
	TextView textWeiMoney,textZhifuMoney,textBankMoney,textMoney;
	LinearLayout includeTip;
	Button btnCancal,btnSure;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_user_auth_pay);
		linkUiVar();
		bindListener();
		ensureUi();
		setSwipeBackEnable(true);
		
		broadcastManager=LocalBroadcastManager.getInstance(mContext);
		broadcastReceiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// An order update opens the success page and closes this one at once, whatever
				// wxFlag holds.
				if(intent.getAction().equals("jycs.fox.city.ORDER_UPDATE")){
					Intent intent2=new Intent();
					intent2.setClass(mContext, UserAuthSuccessActivity.class);
					startActivity(intent2);	
					finish();
				}else if(intent.getAction().equals("order.wechat.success")){
					wxFlag=2;
				}else if(intent.getAction().equals("order.wechat.fail")){
					wxFlag=3;
				}
			}
		};
		IntentFilter updateIntentFilter = new IntentFilter();
		updateIntentFilter.addAction("jycs.fox.city.ORDER_UPDATE");
		updateIntentFilter.addAction("order.wechat.success");
		updateIntentFilter.addAction("order.wechat.fail");
		// Registered here and removed in onDestroy, so the receiver lives exactly as long as the
		// activity.
		broadcastManager.registerReceiver(broadcastReceiver, updateIntentFilter);
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(broadcastReceiver);
	}
	@Override
	public void linkUiVar() {
		btnSub=(Button) findViewById(R.id.btnSub);
		btnWeixin=(Button) findViewById(R.id.btnWeixin);
		btnZhifu=(Button) findViewById(R.id.btnZhifu);
		btnBank=(Button) findViewById(R.id.btnBank);
		
		textBankMoney=(TextView) findViewById(R.id.textBankMoney);
		textZhifuMoney=(TextView) findViewById(R.id.textZhifuMoney);
		textWeiMoney=(TextView) findViewById(R.id.textWeixinMoney);
		
		llayoutZhifu=(LinearLayout) findViewById(R.id.llayoutZhifu);
		llayoutWeixin=(LinearLayout) findViewById(R.id.llayoutWeixin);
		llayoutBank=(LinearLayout) findViewById(R.id.llayoutBank);
		
		textMoney=(TextView) findViewById(R.id.textMoney);
		btnCancal=(Button) findViewById(R.id.btnCancal);
		btnSure=(Button) findViewById(R.id.btnSure);
		
		includeTip=(LinearLayout) findViewById(R.id.includeTip);
		
		
	}
	@Override
	public void bindListener() {
		// The empty listener makes the panel clickable, so taps on it are consumed and do not
		// reach the controls underneath.
		includeTip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		btnCancal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				includeTip.setVisibility(View.GONE);
			}
		});
		// Confirm leaves the page, while cancel above only hides the panel and keeps the user
		// here.
		btnSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				includeTip.setVisibility(View.GONE);
				finish();
			}
		});
		// The row and its button do the same thing, so either tap selects WeChat.
		llayoutWeixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPay(btnWeixin, textWeiMoney);
				category_id=1;
			}
		});
		btnWeixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPay(btnWeixin, textWeiMoney);
				category_id=1;
			}
		});
		llayoutZhifu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPay(btnZhifu, textZhifuMoney);
				category_id=2;
			}
		});
		btnZhifu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPay(btnZhifu, textZhifuMoney);
				category_id=2;
			}
		});
		// The bank row and button have no action, so category_id can only be 1 or 2.
		llayoutBank.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		btnBank.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		btnSub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The loading layer stays until callBack2 answers. The order carries whatever
				// category_id and price hold at the moment of the tap.
				showLoadingLayout("提交支付，请稍后...");
				if(type==0)
					new Api(callBack2, mApp).authPay(category_id,price);
				else
					new Api(callBack2, mApp).authRePay(category_id,price);
			}
		});
		
	}
	@Override
	public void ensureUi() {
		setNavbarTitleText("立即支付");
		type=getIntent().getIntExtra("type", 0);
		// Its answer fills in the amounts and, through callBack, selects WeChat by default.
		new Api(callBack, mApp).authPrice();
	}
	/**
	 * Keeps exactly one method marked: the previous button is deselected and its amount text
	 * hidden before the new pair is stored and marked. textSelected and btnSelected are always
	 * assigned together, so checking one covers both.
	 */
	public void selectPay(Button button,TextView textView){
		if(textSelected!=null){
			textSelected.setVisibility(View.GONE);
			btnSelected.setSelected(false);
		}
		textSelected=textView;
		btnSelected=button;
		textSelected.setVisibility(View.GONE);
		btnSelected.setSelected(true);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A WeChat result is handled here rather than in the receiver, so the success page opens
		// only once this page is back in front. On 2 it broadcasts USER_AUTH first, then opens the
		// success page and finishes.
		if(wxFlag==1){
		}else if(wxFlag==3){
		} else if(wxFlag==2){
			sendBroadcast("jycs.fox.city.USER_AUTH");
			Intent intent=new Intent(mContext,UserAuthSuccessActivity.class);
			startActivity(intent);
			finish();
		}
	}
	// Back key shows the leave confirmation instead of closing the page
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			includeTip.setVisibility(View.VISIBLE);
			return true;
		}else
			return	super.onKeyDown(keyCode, event);
		
	}
	CallBack callBack=new CallBack() {
		@Override
		public void onSuccess(String response) {
			Gson gson=new Gson();
			try {
				MsgType msgType=gson.fromJson(response,MsgType.class);   
				if(msgType!=null){
					// Without a price nothing on the page changes and no method is selected.
					if(msgType.price!=null){
						price=msgType.price;
						// The sentence starts with the price, so colorPrice can colour its first
						// price.length() characters.
						textMoney.setText(colorPrice(price+" 元让你成为享狐的尊贵荐客，享受满满超级福利～", price));
						textBankMoney.setText("￥"+msgType.price);
						textWeiMoney.setText("￥"+msgType.price);
						textZhifuMoney.setText("￥"+msgType.price);
						// WeChat is reselected as the default after every successful price load.
						selectPay(btnWeixin, textWeiMoney);
						category_id=1;
					}
				}
			} catch (JsonIOException e) {
				e.printStackTrace();
			}
		}
	};
	CallBack callBack2=new CallBack() {
		@Override
		public void onSuccess(String response) {
			Gson gson=new Gson();
			try {
				OrderPayType orderPayType=gson.fromJson(response,OrderPayType.class);   
				// The response is routed by the current category_id, and nothing is called when
				// payinfo is absent. The loading layer is dismissed in both cases once parsing
				// returns.
				if(orderPayType.payinfo!=null){
					if(category_id==1){
						wxpay(orderPayType.payinfo);
					}else if(category_id==2){
						alipay(orderPayType.payinfo, 3);
					}
				}
			} catch (JsonIOException e) {
				e.printStackTrace();
			}
			dismissLoadingLayout();
		}
		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			dismissLoadingLayout();
			// A message mentioning login (登录) is treated as an expired session: the token, phone
			// and push preferences are cleared, and the sign-in page opens on top of this one.
			if(message.contains("登录")){
				showMessage("登录状态失效，请重新登录");
				mApp.setPreference("local.jycs.fox.token", "");
				mApp.setPreference("local.jycs.fox.phone", null);
				mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
				Intent intent=new Intent();
				intent.setClass(mContext,UserSigninActivity.class);
				mActivity.startActivity(intent);
			}else{
				showMessage(message);
				}
			
		}
	};
	// Colours the leading price part of the text
	SpannableStringBuilder colorPrice(String textAll,String textSpan){
		// Example: textAll "99 元让你…" with textSpan "99" colours characters 0 and 1, because the
		// span end is exclusive. textAll must begin with textSpan for the price to be the coloured
		// part.
		SpannableStringBuilder ssb= new SpannableStringBuilder(textAll);
		ForegroundColorSpan span=new ForegroundColorSpan(mActivity.getResources().getColor(R.color.text_color));
		ssb.setSpan(span,0, 0+textSpan.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		
	  return ssb; } 
}
