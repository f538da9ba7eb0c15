/*
 * Loads the user's balance records and shows each as a row with a signed amount, a time and a
 * detail line. asyncData asks the Api for the currency list, and the shared callback parses the
 * JSON reply with Gson. Depending on the base list's actionType, the callback either replaces or
 * appends to mDataList, then ends loading with no further page. inGetView fills each row's layout
 * from its record. If the failure message mentions login, the stored session is cleared and the
 * sign-in screen opens; any other failure offers a retry that calls asyncData again.
 */
package com.selmerix.fox.list;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.MainApplication;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.BalanceListType;
import com.selmerix.fox.type.UserResponse;
import com.selmerix.fox.user.AliListActivity;
import com.selmerix.fox.user.UserSigninActivity;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSPullListView;

import java.util.ArrayList;

/**
 * Pull-to-refresh list of balance records, all in one request; clicking a row does nothing.
 */
public class BalnaceList extends MSPullListView {
	
	private final String TAG = "demo";
	/**
	 * Starts true and is cleared by the first asyncData, so only the first fetch shows the loading
	 * layout.
	 */
	boolean refresh = true;// 是否展示加载对话框
	UserResponse userResponse;
	private View.OnClickListener itemOnClickListener;
	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			BalanceListType listType;
			// Stays null when parsing throws or the reply has no items, so case 3 below then
			// appends nothing.
			ArrayList<BalanceListType.BalanceType> balanceTypes = null;
			try {
				listType = gson.fromJson(response, BalanceListType.class);
				if(listType!=null&&listType.items!=null){
					balanceTypes = listType.items;
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Cases 1 and 2 clear both lists and fall through to 3, which appends; case 3 alone
			// appends to what is already there, and any other value leaves the data as it was.
			switch (actionType) {
			case 1:
			case 2:
				mLVIsList.clear();
				mDataList.clear();
			case 3:
				if (balanceTypes != null) {
					mDataList.addAll(balanceTypes);
				}
				break;
			}
			// The request has no page: the whole record has come, and no further page follows.
			setMorePage(false);
			setFinish();
			((FLActivity) mActivity).dismissLoadingLayout();
		}

		@Override
		public void onFailure(String message) {
			((FLActivity) mActivity).dismissLoadingLayout();
			// A failure whose message contains the checked login text is treated as an expired
			// session: the token, phone and push preferences are reset, sign-in is started, and
			// this activity is finished.
			if (message.contains("登录")){
				showMessage("登录状态失效，请重新登录");
				mainApp.setPreference("local.jycs.fox.token", "");
				mainApp.setPreference("local.jycs.fox.phone", null);
				mainApp.setPreference("local.jycs.fox.xxxxPUSH", null);
				Intent intent = new Intent();
				intent.setClass(mContext, UserSigninActivity.class);
				mActivity.startActivity(intent);
				mActivity.finish();
			}else{
			((FLActivity) mActivity).showTipsLayout("连接失败", "请检查您的网络是否可用",
					"重试", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((FLActivity) mActivity).dismissLoadingLayout();
							((FLActivity) mActivity).showLoadingLayout("努力加载中...");
							// By now refresh is false, so asyncData will not show the loading
							// layout; the line above shows it before the retry.
							asyncData();
						}
					});
			}
		}
	};
	private MainApplication mainApp;
	AliListActivity activity;
	int flag;

	/**
	 * The activity must be an FLActivity, or the cast throws ClassCastException; mainApp is
	 * assigned before initStart so it is in place for the Api call.
	 */
	public BalnaceList(PullToRefreshListView pullListView,
			Activity activity) {
		super(pullListView, 2, activity);
		this.mainApp = ((FLActivity) activity).mApp;
		initStart();
	}
	/**
	 * Only this constructor sets activity, which delbank forwards to, so delbank needs a list
	 * built this way.
	 */
	public BalnaceList(PullToRefreshListView pullListView,
			AliListActivity activity,int flag) {
		super(pullListView, 2, activity);
		this.mainApp = activity.mApp;
		this.activity = activity;
		this.flag = flag;
		initStart();
	}
	

	public void refresh() {
		refreshStart();
	}

	@Override
	public void ensureUi() {
		// 初始化UI
		mPerpage = 10;//每页显示数目
		super.ensureUi();
		// Rows get a listener whose click does nothing.
		itemOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		};
	}

	@Override
	public MSListViewItem matchListItem(Object obj, int position) {
		// Returns null for any object that is not a balance record.
		MSListViewItem LVItem = null;
		if (obj instanceof BalanceListType.BalanceType) {
			LVItem = new MSListViewItem(position, mActivity,
					R.layout.list_item_user_balance, itemOnClickListener);
		}
		return LVItem;
	}

	@Override
	public void inGetView(View convertView, int position) {
		super.inGetView(convertView, position);
		if(mDataList.get(position) instanceof BalanceListType.BalanceType){
			BalanceListType.BalanceType balanceType = (BalanceListType.BalanceType)mDataList.get(position);
			TextView textTime = (TextView) convertView.findViewById(R.id.textTime);
			TextView textadd = (TextView) convertView.findViewById(R.id.textadd);
			TextView textdel = (TextView) convertView.findViewById(R.id.textdel);
			TextView textcontent = (TextView) convertView.findViewById(R.id.textcontent);
			// Both texts are filled and one is hidden: type 1 shows the plus text, and any other
			// type shows the minus text; a value of 5 with type 1 displays "+5".
			textadd.setText("+" +balanceType.value);
			textdel.setText("-" +balanceType.value);
			textTime.setText(balanceType.created_at);
			textcontent.setText(balanceType.detail);
			if (balanceType.type == 1) {
				textadd.setVisibility(View.VISIBLE);
				textdel.setVisibility(View.GONE);
			} else {
				textadd.setVisibility(View.GONE);
				textdel.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void asyncData(){
		if (refresh) {
			((FLActivity)mActivity).showLoadingLayout("努力加载中...");
			refresh = false;
		}
		// The reply arrives in callback, which fills or replaces the data.
		new Api(callback, mainApp).currencyList();
	}
	
	public void delbank(String id){
		activity.delbank(id);
	}
}
