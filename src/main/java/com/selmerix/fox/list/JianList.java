/*
 * Drives a pull-to-refresh list of share items. initStart in each constructor starts loading,
 * asyncData requests one page of the recommend list through Api, and the shared callback parses
 * the JSON reply into ShareType items, updates mDataList and decides whether more pages exist.
 * inGetView and matchListItem then turn each ShareType into a list_item_jian row. The refresh flag
 * makes the full-screen loading layout appear only on the first request, and both callback
 * outcomes dismiss it. A failure mentioning login wipes the stored credentials and sends the user
 * to sign-in.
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
import com.selmerix.fox.type.ShareListType;
import com.selmerix.fox.type.ShareListType.ShareType;
import com.selmerix.fox.user.JianListActivity;
import com.selmerix.fox.user.UserSigninActivity;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSPullListView;

import java.util.ArrayList;

public class JianList extends MSPullListView {
	private final String TAG = "JianList";
	private MainApplication mainApp;
	JianListActivity activity;
	String keyWord = null;
	boolean is_bottom = false;
	ArrayList<ShareType> items = null;
	int flag = 0;
	boolean refresh = true; // 是否展示加载对话框
	
	/**
	 * Every constructor needs the activity to be an FLActivity, because mApp and the loading
	 * layouts are reached through that cast. Only the JianListActivity constructor sets activity,
	 * so the empty-state calls in the callback are skipped for the other two.
	 */
	public JianList(PullToRefreshListView lv, Activity activity) {
		super(lv, 2, activity);
		mainApp = ((FLActivity) activity).mApp;
		initStart();
	}
	
	public JianList(PullToRefreshListView lv, Activity activity, String kw) {
		super(lv, 2, activity);
		mainApp = ((FLActivity) activity).mApp;
		keyWord = kw;
		initStart();
	}
	
	public JianList(PullToRefreshListView lv, JianListActivity activity) {
		super(lv, 2, activity);
		mainApp = activity.mApp;
		this.activity = activity;
		initStart();
	}
	
	public void refresh(){
		refreshStart();
	}
	/**
	 * Stores the flag, then reloads the list from the start through refreshStart.
	 */
	public void byflag(int flag){
		this.flag = flag;
		refreshStart();
	}

	private View.OnClickListener itemOnClickListener;

	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			// items is reset first, so a reply that fails to parse leaves it null. The code below
			// treats null as no data and no further pages.
			items = null;
			try {
				ShareListType shareListType = gson.fromJson(response,
						ShareListType.class);
				if (shareListType != null) {
					items = shareListType.items;
				}
				if (items != null) {
					System.out.println(items.size());
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Action types 1 and 2 fall through into 3 on purpose. They clear both lists first,
			// then the same append logic runs, while type 3 appends to what is already loaded.
			switch (actionType) {
			case 1:
			case 2:
				mLVIsList.clear();
				mDataList.clear();
			case 3:
				if (items != null) {
					if (items.size() == 0) {
						// The empty view is shown only when page 1 comes back with zero items. An
						// empty later page leaves the current rows in place.
						if (page == 1 && activity != null) {
							activity.showEmpty();
						}
					} else {
						if (activity != null)
							activity.disshowEmpty();
						mDataList.addAll(items);
					}
				}
				break;
			}
			// A full page means there may be more. With mPerpage 10, a reply of 10 items enables
			// loading more, while 7 items or a null or unparsable reply disables it.
			if(items != null){
				if(items.size() >= mPerpage){
					setMorePage(true);
				}else{
					setMorePage(false);
				}
			}else{
				setMorePage(false);
			}
			
			setFinish();
			((FLActivity) mActivity).dismissLoadingLayout();
		}

		@Override
		public void onFailure(String message) {
			((FLActivity) mActivity).dismissLoadingLayout();
			// A failure whose message contains the word for login is treated as an expired
			// session. The token is blanked, the phone and push preferences are nulled, and the
			// sign-in screen replaces this activity.
			if (message.contains("登录")) {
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
							@Override
							public void onClick(View v) {
								((FLActivity) mActivity).dismissLoadingLayout();
								((FLActivity) mActivity).showLoadingLayout("努力加载中...");
								// Retry reissues the same request with the current page and page
								// size.
								asyncData();
							}
						});
			}
		}
	};

	@Override
	public void ensureUi() {
		// The page size is set before super.ensureUi so the base list starts with 10 per page.
		mPerpage = 10;
		super.ensureUi();
		itemOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int index = (Integer) v.getTag();
			}
		};
	}

	@Override
	public void inGetView(View view, int position) {
		// Rows holding anything other than a ShareType are left untouched.
		if (mDataList.get(position) instanceof ShareType) {
			ShareType shareType = (ShareType) mDataList.get(position);

			TextView textName = (TextView) view.findViewById(R.id.textName);
			TextView textPrice = (TextView) view.findViewById(R.id.textPrice);
			TextView textSharePrice = (TextView) view.findViewById(R.id.SharePrice);
			
			textName.setText(shareType.uid);
			textPrice.setText(shareType.sales_price);
			textSharePrice.setText(shareType.price);
		}
	}

	@Override
	public MSListViewItem matchListItem(Object obj, int index) {
		MSListViewItem LVItem = null;
		// Returns null for any object that is not a ShareType.
		if (obj instanceof ShareType) {
			LVItem = new MSListViewItem(index, mActivity,
					R.layout.list_item_jian, itemOnClickListener);
		} 
		return LVItem;
	}

	@Override
	public void asyncData() {
		// Only the first call shows the loading layout; later calls load without it.
		if(refresh){
			((FLActivity) mActivity).showLoadingLayout("努力加载中...");
			refresh = false;
		}
		new Api(callback,mainApp).recommendList(page, mPerpage);
	}

}
