/*
 * Shows the account balance and the sum of five earnings fields, reloading both from the info
 * request each time the page comes to the front. The parsed UserResponse is kept in a field, and
 * the click handlers read it to pass the balance on to the withdrawal, detail and record pages. A
 * failed request offers a retry that repeats the same call with the same callback.
 */
package com.selmerix.fox.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.UserResponse;
import com.selmerix.fox.utils.Validate;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;

public class BalanceInfoActivity extends FLActivity {
	Button btnSub;
	LinearLayout llayoutBalance,llrecord;
	/**
	 * Holds the last parsed info response. A parse that throws leaves the previous value in place,
	 * because the assignment never completes.
	 */
	UserResponse userResponse;
	TextView textMoney,textTotal;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_user_balance);
		linkUiVar();
		bindListener();
		ensureUi();
		setSwipeBackEnable(false);
		
	}
	@Override
	public void linkUiVar() {
		textMoney=(TextView) findViewById(R.id.textMoney);
		textTotal=(TextView) findViewById(R.id.textTotal);
		
		llayoutBalance=(LinearLayout) findViewById(R.id.llayoutBalance);
		btnSub=(Button) findViewById(R.id.btnSub);
		llrecord=(LinearLayout) findViewById(R.id.llrecord);
	}

	@Override
	public void bindListener() {
		// userResponse stays null until the first info response succeeds. All three click handlers
		// read currency from it; the withdrawal, capped by it, waits for it.
		btnSub.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(userResponse==null){
					return;
				}
				Intent intent=new Intent(mContext,UserWithdarActivity.class);
				intent.putExtra("money", userResponse.currency);
				startActivity(intent);
			}
		});
		llayoutBalance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,BalanceListActivity.class);
				intent.putExtra("money", userResponse==null?null:userResponse.currency);
				startActivity(intent);
			}
		});
		llrecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,UserWithdarListActivity.class);
				intent.putExtra("money", userResponse==null?null:userResponse.currency);
				startActivity(intent);
			}
		});
	}

	@Override
	public void ensureUi() {
		setNavbarTitleText("账户余额");
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from a withdrawal shows fresh figures.
		new Api(callBack, mApp).info();
	}
	CallBack callBack =new CallBack() {
		@Override
		public void onSuccess(String response) {
			// The retry below covers the screen with the loading layer.
			dismissLoadingLayout();
			Gson gson = new Gson();
			try {
				userResponse = gson.fromJson(response, UserResponse.class);
				if(userResponse!=null){
					textMoney.setText("￥"+userResponse.currency);
					// Sum of the five earnings fields. For example, "10", "5", "0", "0" and "2.5"
					// give 17.5 before formatting.
					double total=MsStringUtils.str2double(userResponse.r_money)+
							MsStringUtils.str2double(userResponse.rr_money)+
							MsStringUtils.str2double(userResponse.rrr_money)+
							MsStringUtils.str2double(userResponse.share_money)+
							MsStringUtils.str2double(userResponse.shop_money);
					textTotal.setText("￥"+Validate.formateRate( total+""));
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			// Retry hides the old layer, shows a new loading layer and calls info again with this
			// callback. Each further failure shows the retry again.
			showTipsLayout("连接失败", message, "重试", new OnClickListener() {
				@Override
				public void onClick(View v) {
				dismissLoadingLayout();	
				showLoadingLayout("努力加载中...");
				new Api(callBack, mApp).info();
				}
			});
		}
	};
}
