/*
 * Fills a pull-to-refresh list with the user's Alipay accounts as Card items, plus one "bottom"
 * string entry that shows an add row. asyncData fetches the whole list via Api.aliPayList, and
 * callback parses it, replaces or appends by actionType, hides the empty view and adds "bottom" if
 * missing. A card tap broadcasts its id and closes the screen when flag is 1, and otherwise asks
 * the activity to delete it. Failures show a retry tip, or on a login message clear the stored
 * session and open sign-in.
 */
package com.selmerix.fox.list;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.MainApplication;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.Card;
import com.selmerix.fox.type.UserResponse;
import com.selmerix.fox.user.AliListActivity;
import com.selmerix.fox.user.BankAlipayActivity;
import com.selmerix.fox.user.UserSigninActivity;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSPullListView;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AliList extends MSPullListView {
	private final String TAG = "demo";
	
	private View.OnClickListener itemOnClickListener;
	UserResponse userResponse ;
	boolean refresh = true;
	private MainApplication mainApp;
	AliListActivity activity;
	int flag;
	
	/**
	 * Leaves flag at 0, so every card tap goes to delbank; activity must be an AliListActivity or
	 * the cast throws.
	 */
	public AliList(PullToRefreshListView lv, Activity activity){
		super(lv, 2, activity);
		this.mainApp = ((FLActivity) activity).mApp;
		this.activity = (AliListActivity) activity;
		this.initStart();
	}
	/**
	 * flag is set only by this constructor; disshowEmpty and delbank go through activity, which
	 * both constructors set.
	 */
	public AliList(PullToRefreshListView lv, AliListActivity activity,int flag){
		super(lv, 2, activity);
		this.mainApp = activity.mApp;
		this.activity = activity;
		this.flag = flag;
		
		this.initStart();
	}
	public void refresh(){
		this.refreshStart();
	}
	@Override
	public void ensureUi() {
		// Page size. aliPayList sends no page, so the whole list comes at once.
		this.mPerpage = 10;
		super.ensureUi();

		itemOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {

			}
		};
	}

	@Override
	public void inGetView(View view, int position) {
		super.inGetView(view, position);
		// mDataList mixes Card objects with the "bottom" string; any element that is not a Card is
		// compared to "bottom".
		if(mDataList.get(position) instanceof Card){
			final  Card card = (Card) mDataList.get(position);
			LinearLayout llayout = (LinearLayout) view.findViewById(R.id.llayout);
			TextView num = (TextView) view.findViewById(R.id.num);
			num.setText(card.ali_account+"\t\t"+card.ali_name);
			llayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flag 1 means pick mode: the card id goes out as the "bank" extra of a local
					// broadcast and the screen closes.
					if(flag == 1){
						// 发广播
						Intent intent = new Intent("jycs.fox.city.BANK_SELECT");
						intent.putExtra("bank", card.id);
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						mActivity.finish();
					} else {
					 //删除
					 delbank(card.id);
					}
				}
			});
		}else if(mDataList.get(position).equals("bottom")){
			LinearLayout llayoutAll = (LinearLayout) view.findViewById(R.id.llayoutAll);
			LinearLayout llayoutAlipay = (LinearLayout) view.findViewById(R.id.llayoutAlipay);
			llayoutAll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			llayoutAlipay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity,BankAlipayActivity.class);
					mActivity.startActivity(intent);
				}
			});
		}
	}

	@Override
	public MSListViewItem matchListItem(Object obj, int position) {
		MSListViewItem LVItem = null;
		if (obj instanceof Card) {
			LVItem = new MSListViewItem(position, mActivity, R.layout.list_item_bank,
					itemOnClickListener);

		}else if(obj.equals("bottom")){
			LVItem = new MSListViewItem(position, mActivity, R.layout.list_item_bank_add2,
					itemOnClickListener);
		}
		return LVItem;
	}

	@Override
	public void asyncData() {
		// The full-screen loading layout appears only on the first load.
		if(refresh){
			((FLActivity)mActivity).showLoadingLayout("努力加载中...");
			refresh = false;
		}
		new Api(callback, mainApp).aliPayList();
	}

	CallBack callback_del = new CallBack() {
		@Override
		public void onSuccess(String json) {
			showMessage("删除成功");
			refresh();
		}

		public void onFailure(String json) {
			super.onFailure(json);
			showMessage(json);
		}
	};

	/**
	 * Forwards to activity.delbank; the list sends no request itself.
	 */
	public void delbank(String id) {
		activity.delbank(id);
	}
	
	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String json) {
			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<Card>>() {
			}.getType();
			ArrayList<Card> items = null;
			try {
				items = gson.fromJson(json, listType);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Cases 1 and 2 fall through: they clear and then append, while 3 only appends.
			switch (actionType) {
			case 1:
			case 2:
				mLVIsList.clear();
				mDataList.clear();
			case 3:
				if (items != null) {
					// Runs whenever parsing gives a list, even an empty one; a failed parse leaves
					// the empty view as it was.
					activity.disshowEmpty();
					mDataList.addAll(items);
					// The contains check keeps a single "bottom" entry: after the clear in cases 1
					// and 2 it is re-added after the new cards, while on case 3 an existing one
					// stays where it was.
					if(!mDataList.contains("bottom")){
						mDataList.add("bottom");
					}
				}
				break;
			default:
			}
			// The request has no page: the whole list has come, and no further page follows.
			setMorePage(false);
			setFinish();
			((FLActivity)mActivity).dismissLoadingLayout();
		}

		@Override
		public void onFailure(String json) {
			((FLActivity)mActivity).dismissLoadingLayout();
			// Text containing "登录" counts as an expired login: the token, phone and push keys are
			// cleared and sign-in opens.
			if (json.contains("登录")) {
				showMessage("登录状态失效，请重新登录");
				mainApp.setPreference("local.jycs.fox.token", "");
				mainApp.setPreference("local.jycs.fox.phone", null);
				mainApp.setPreference("local.jycs.fox.xxxxPUSH", null);
				Intent intent = new Intent();
				intent.setClass(mContext, UserSigninActivity.class);
				mActivity.startActivity(intent);
				mActivity.finish();
			} else {
				((FLActivity) mActivity).showTipsLayout("连接失败",
						"请检查您的网络是否可用", "重试", new View.OnClickListener() {
							// Retry shows the loading layout by hand because refresh is already
							// false.
							public void onClick(View v) {
								((FLActivity) mActivity).dismissLoadingLayout();
								((FLActivity) mActivity).showLoadingLayout("努力加载中...");
								asyncData();
							}
						});
			}
		}
	};
}
