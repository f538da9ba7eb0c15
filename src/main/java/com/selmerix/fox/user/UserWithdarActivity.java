/*
 * Withdrawal screen: it shows the balance passed in the "money" extra, reloads the user's payout
 * accounts on every resume into llayoutCard as selectable rows, and walks a withdrawal through
 * three overlays. btnSub checks the amount against a minimum of 5 and the balance and requires a
 * chosen card, then opens includePay. There, six one-character boxes collect the PIN; focus moves
 * forward as they fill and back on delete through onKeyDown. btnPaySure joins the boxes into
 * pay_pwd and opens includeTip2, whose btnSure2 sends the encashment request with the shared
 * amount, pay_pwd and card, so those must be set first.
 */
package com.selmerix.fox.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.Card;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 账户余额-提现
 */
public class UserWithdarActivity extends FLActivity {
	Button btnCancel,btnCancal2,btnSure22,btnSure2,btnPaySure,btnPayCancel;
	LinearLayout includeTip,includeTip2,includePay;
	/**
	 * Button of the row currently marked selected; selectCard unselects it before marking another,
	 * so at most one row looks selected.
	 */
	private Button selectedButton = null;
	String pay_pwd = "";//支付密码
	Button btnAdd;
	private TextView textmoney;
	BroadcastReceiver broadcastReceiver;
	/**
	 * Cards from the last successful list load, replaced as a whole in callback.
	 */
	ArrayList<Card> all = new ArrayList<Card>();
	/**
	 * Either a card id or "alipay", written by the broadcast receiver and read by setBanks to
	 * preselect a row; when empty, the first row is preselected.
	 */
	String bank = "";//银行卡的id
	Card card;
	EditText editMoney;
	/**
	 * money is the balance string from the intent extra; amount is the raw text btnSub takes from
	 * editMoney.
	 */
	String money,amount;
	private Button btnSub;
	private LinearLayout llayoutCard;
	ScrollView mScrollView;
	private LayoutInflater mInflater;
	EditText editPoint1,editPoint2,editPoint3,editPoint4,editPoint5,editPoint6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 内容布局
		navSetContentView(R.layout.activity_user_mention);

		// Used by setBanks to inflate one row per card.
		mInflater = (LayoutInflater) UserWithdarActivity.this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// linkUiVar must run first: bindListener attaches to the views it finds and ensureUi
		// writes into textmoney and mScrollView.
		linkUiVar();
		bindListener();
		ensureUi();

		setSwipeBackEnable(true);

		// The account picked on the Alipay list comes back here; the next load selects it.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				bank = intent.getStringExtra("bank");
			}
		};
		// Unregistered in onDestroy. The receiver only stores bank; the list request sent from
		// onResume, after returning from the picker, rebuilds the rows with it.
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("jycs.fox.city.BANK_SELECT"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
	}

	/**
	 * 变量与控件绑定
	 */
	@Override
	public void linkUiVar() {
		btnCancal2 = (Button) findViewById(R.id.btnCancal2);
		btnSure22 = (Button) findViewById(R.id.btnSure22);
		btnSure2 = (Button) findViewById(R.id.btnSure2);
		includeTip = (LinearLayout) findViewById(R.id.includeTip);
		includeTip2 = (LinearLayout) findViewById(R.id.includeTip2);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		textmoney = (TextView) findViewById(R.id.textmoney);
		btnSub = (Button) findViewById(R.id.btnSub);
		llayoutCard = (LinearLayout) findViewById(R.id.llayoutCard);
		editMoney = (EditText) findViewById(R.id.editMoney);
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);
		editPoint1 = (EditText) findViewById(R.id.editPoint1);
		editPoint2 = (EditText) findViewById(R.id.editPoint2);
		editPoint3 = (EditText) findViewById(R.id.editPoint3);
		editPoint4 = (EditText) findViewById(R.id.editPoint4);
		editPoint5 = (EditText) findViewById(R.id.editPoint5);
		editPoint6 = (EditText) findViewById(R.id.editPoint6);
		includePay = (LinearLayout) findViewById(R.id.includePay);
		btnPaySure = (Button) findViewById(R.id.btnPaySure);
		btnPayCancel = (Button) findViewById(R.id.btnPayCancel);
	}

	/**
	 * 控件绑定监听
	 */
	@Override
	public void bindListener() {
		// Opens the account list with flag 1; coming back triggers onResume, which reloads the
		// accounts so a new one shows up.
		btnAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AliListActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);
			}
		});
		// The empty listeners make the overlay clickable so taps on it are consumed and don't
		// reach the form underneath; the same holds for includeTip2 and includePay.
		includeTip.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// Dismisses the below-minimum notice shown by btnSub.
		btnSure22.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				includeTip.setVisibility(View.GONE);
			}
		});
		includeTip2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		btnCancal2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				includeTip2.setVisibility(View.GONE);
			}
		});
		btnSure2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends amount as entered, pay_pwd from btnPaySure and the Alipay name and account
				// of the card chosen in selectCard().
				hideSoftInput(editMoney);
				//金额 支付密码 姓名 账户
				new Api(callback_sub, mApp).encashment(amount, pay_pwd,card.ali_name,card.ali_account,1);
				
				includeTip2.setVisibility(View.GONE);
			}
		});
		
		
		includePay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		btnPayCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				includePay.setVisibility(View.GONE);
			}
		});
		// Joins the six trimmed boxes in order; for example, five filled boxes and an empty sixth
		// give a length of 5, which shows the message and keeps the overlay open.
		btnPaySure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 String pwd1 = editPoint1.getText().toString().trim();
				 String pwd2 = editPoint2.getText().toString().trim();
				 String pwd3 = editPoint3.getText().toString().trim();
				 String pwd4 = editPoint4.getText().toString().trim();
				 String pwd5 = editPoint5.getText().toString().trim();
				 String pwd6 = editPoint6.getText().toString().trim();
				 pay_pwd = pwd1+pwd2+pwd3+pwd4+pwd5+pwd6;
				 if(pay_pwd!=null && pay_pwd.length()!=6){
					 showMessage("请先输入6位支付密码");
				 }else{
					 hideSoftInput(editPoint1);
					 // Swapping overlays here is the only way includeTip2, and so the request in
					 // btnSure2, is reached.
					 includePay.setVisibility(View.GONE);
					 includeTip2.setVisibility(View.VISIBLE);
				 }
			}
		});
		
		// Checks run in this order: empty text, below 5 (shows includeTip), above the balance, no
		// card, and only then the PIN overlay. With a balance of "100": "3" shows the tip, "150"
		// the balance message, "20" with a card opens includePay.
		btnSub.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				amount = editMoney.getText().toString();
				if(amount.length()==0){
					showMessage("请填写提现金额");
				}else{
					if(MsStringUtils.str2double(amount)<5){//小于5元时显示提示
						includeTip.setVisibility(View.VISIBLE);
					}else{
						if(MsStringUtils.str2double(amount)>MsStringUtils.str2double(money)){
							showMessage("填写的金额不能大于当前账户余额");
						}else if(card==null){
							// btnSure2 withdraws to card; without an account none is chosen.
							showMessage("请选择或添加支付宝账号");
						}else{
							includePay.setVisibility(View.VISIBLE);
							// Focuses the first PIN box so typing starts there; the watchers below
							// carry focus on.
							editPoint1.setFocusableInTouchMode(true);
							editPoint1.setFocusable(true);
							editPoint1.requestFocus();
						}
					}
				}
			}
		});
		
		// Each of boxes 1 to 5 moves focus to the next box once it holds one character; box 6 has
		// no watcher, so focus stays on it.
		editPoint1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String value = s.toString();
				if(value.length()==1){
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
				String value = s.toString();
				if(value.length()==1){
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
				String value = s.toString();
				if(value.length()==1){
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
				String value = s.toString();
				if(value.length()==1){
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
				String value = s.toString();
				if(value.length()==1){
					editPoint6.setFocusableInTouchMode(true);
					editPoint6.setFocusable(true);
					editPoint6.requestFocus();
				}
			}
		});

		
	}

	/**
	 * 逻辑事务
	 */
	@Override
	public void ensureUi() {
		setNavbarTitleText("提现");
		// Balance as passed by the caller; it is also the upper bound btnSub compares against.
		money = this.getIntent().getStringExtra("money");
		textmoney.setText(money);
		// The form stays hidden behind the loading layout until callback reveals it after the list
		// request from onResume.
		mScrollView.setVisibility(View.GONE);
		showLoadingLayout("努力加载中...");
		// Empties the card list before the first load.
		all.removeAll(all);
	}
	
	/**
	 * On success the activity finishes. On failure all six PIN boxes are cleared so the PIN must
	 * be typed again. A message containing "登录" clears the stored token, phone and push
	 * preferences and opens UserSigninActivity; any other message is shown as is.
	 */
	CallBack callback_sub = new CallBack() {
		public void onSuccess(String t) {
			showMessage("操作成功,请等待审核");
			mActivity.finish();
			dismissLoadingLayout();
		} 
		public void onFailure(final String strMsg) {
			super.onFailure(strMsg);
			editPoint1.setText("");
			editPoint2.setText("");
			editPoint3.setText("");
			editPoint4.setText("");
			editPoint5.setText("");
			editPoint6.setText("");
			((FLActivity) mActivity).dismissLoadingLayout();
			//登录状态失效，请重新登录
			if(strMsg.contains("登录")){
				showMessage("登录状态失效，请重新登录");
				mApp.setPreference("local.jycs.fox.token", "");
				mApp.setPreference("local.jycs.fox.phone", null);
				mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
				
				Intent intent = new Intent();
				intent.setClass(mContext, UserSigninActivity.class); 
				mActivity.startActivity(intent);
			}else{
				showMessage(strMsg);
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the rows and the preselection are rebuilt each time the screen
		// comes back into view.
		new Api(callback, mApp).aliPayList();
	}
	/**
	 * Parses the response as a JSON array of Card. On a syntax error all keeps its previous
	 * contents and no rows are rebuilt, yet the form is still revealed and the loader dismissed.
	 */
	CallBack callback = new CallBack() {
		public void onSuccess(String response) {
			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<Card>>() {
			}.getType();
			try {
				ArrayList<Card> cards = gson.fromJson(response, listType);
				all.clear();
				all.addAll(cards);
				setBanks(all,bank);
			} catch (JsonSyntaxException ex) {
				ex.printStackTrace();
			}
			mScrollView.setVisibility(View.VISIBLE);
			dismissLoadingLayout();
		} 
		public void onFailure(final String strMsg) { 
			dismissLoadingLayout();
			//登录状态失效，请重新登录
			if(strMsg.contains("登录")){
				showMessage("登录状态失效，请重新登录");
				mApp.setPreference("local.jycs.fox.token", "");
				mApp.setPreference("local.jycs.fox.phone", null);
				mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
				
				Intent intent = new Intent();
				intent.setClass(mContext, UserSigninActivity.class); 
				mActivity.startActivity(intent);
			}else{
				showMessage(strMsg);
			}
		}
	};
	
	/**
	 * Rebuilds every row from cardinfos. A row whose ali_account is non-empty shows that account
	 * and ali_name; otherwise it shows title and the last four characters of no, e.g. "12345678"
	 * gives "尾号 5678 ". Preselection: with bank "alipay" every row with an ali account is selected
	 * in turn, so the last such row ends selected; with any other non-empty bank, the row whose id
	 * equals it; with bank empty, row 0.
	 */
	protected void setBanks(final ArrayList<Card> cardinfos,String bank){
		View view = null;
		// Clears the old rows so repeated loads from onResume don't append duplicates.
		llayoutCard.removeAllViews();
		
		for (int i = 0; i < cardinfos.size(); i++) {
			final int position = i;
			final Card item = cardinfos.get(i);
			view = mInflater.inflate(R.layout.list_item_withdarwals2, null);
			TextView textBank = (TextView) view.findViewById(R.id.bank);
			TextView num = (TextView) view.findViewById(R.id.num);
			final Button btnSelect = (Button) view.findViewById(R.id.btnSelect);
			LinearLayout llayout = (LinearLayout) view.findViewById(R.id.llayout);
			if(cardinfos.get(i).ali_account!=null && cardinfos.get(i).ali_account.length()>0){
				textBank.setText("支付宝信息");
				num.setText(""+cardinfos.get(i).ali_account+"\t\t"+cardinfos.get(i).ali_name);
			}else{	
				String no = cardinfos.get(i).no; 
				textBank.setText(cardinfos.get(i).title);
				num.setText("尾号 "+no.substring(no.length()-4,no.length())+" ");
			}
			llayoutCard.addView(view);
			
			// The whole row and its button both select the same card.
			llayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) { 
					selectCard(btnSelect,cardinfos.get(position));
				}
			});
			btnSelect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {   
					selectCard(btnSelect,cardinfos.get(position));
				}
			});  
			 
			if(bank!=null&&bank.length()>0){ 
				if(bank.equals("alipay") && (cardinfos.get(i).ali_account!=null && cardinfos.get(i).ali_account.length()>0)){
					selectCard(btnSelect,cardinfos.get(position));
				} else if(bank.equals(item.id)){
					selectCard(btnSelect,cardinfos.get(position));
				}
			}else if(position == 0){
				selectCard(btnSelect,cardinfos.get(position));
			} 
		}
	}
	
	/**
	 * Marks button as the only selected one and stores cardinfo as card, which btnSub requires and
	 * btnSure2 sends.
	 */
	public void selectCard(Button button,Card cardinfo){
		if(selectedButton!=null){
			card = null;
			selectedButton.setSelected(false);
		}
		selectedButton = button;
		selectedButton.setSelected(true);
		card = cardinfo;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = true;
		if(keyCode==KeyEvent.KEYCODE_DEL) {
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
			}else if(editPoint2.isFocused()){
				if(editPoint2.getText().toString().length()>0){
					editPoint2.setText("");
				}else{
					editPoint1.setText("");
					editPoint1.setFocusableInTouchMode(true);
					editPoint1.setFocusable(true);
					editPoint1.requestFocus();
				}
			}
		} else { 
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn; 
	}
}
