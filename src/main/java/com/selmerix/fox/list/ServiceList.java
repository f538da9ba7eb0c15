/*
 * Shows the service messages for one order in a pull-to-refresh list. initStart in the constructor
 * leads to asyncData, which fetches the messages for order_sn through Api. The callback parses the
 * reply as a JSON array of ServiceType, replaces or extends mDataList, and always marks that there
 * are no more pages. inGetView fills each list_item_service row with the message time, title and
 * content. On failure the list is emptied first; then either the session is reset for a login
 * error or a retry prompt is shown.
 */
package com.selmerix.fox.list;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.MainApplication;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.order.OrderServiceInfoActivity;
import com.selmerix.fox.type.ServiceType;
import com.selmerix.fox.user.UserSigninActivity;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSPullListView;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ServiceList extends MSPullListView {
	private final String TAG = "demo";
	private MainApplication mainApp;
	OrderServiceInfoActivity activity;
	int type;
	String order_sn;
	boolean refresh = true; //是否展示加载对话框

	/**
	 * order_sn selects which order's messages are loaded. It is sent unchanged on every request,
	 * including retries.
	 */
	public ServiceList(PullToRefreshListView lv,
			OrderServiceInfoActivity activity, int type,String order_sn) {
		super(lv, 2, activity);
		mainApp = activity.mApp;
		this.activity = activity;
		this.type = type;
		this.order_sn = order_sn;
		initStart();
	}

	public void refresh() {
		refreshStart();
	}

	private View.OnClickListener itemOnClickListener;

	/**
	 * Any success restarts loading the list from the beginning, while a failure only shows the
	 * message text.
	 */
	CallBack refreshCallback = new CallBack() {
		public void onSuccess(String response) {
			refreshStart();
		};

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			showMessage(message);
		}
	};

	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			ArrayList<ServiceType> items = null;
			Gson gson = new Gson();
			// A TypeToken is needed so Gson keeps ServiceType as the element type of the generic
			// list.
			Type listType = new TypeToken<ArrayList<ServiceType>>() {
			}.getType();
			// A malformed reply leaves items null, so nothing is appended, but the list still
			// finishes loading.
			try {
				items = gson.fromJson(response, listType);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Action types 1 and 2 fall through into 3 on purpose: they clear both lists, then the
			// same append runs, while type 3 only appends.
			switch (actionType) {
			case 1:
			case 2:
				mLVIsList.clear();
				mDataList.clear();
			case 3:
				if (items != null) {
					mDataList.addAll(items);
				}
				break;
			}

			// The request carries no page parameters, so more pages are never offered.
			setMorePage(false);
			setFinish();
			((FLActivity) mActivity).dismissLoadingLayout();
		}

		@Override
		public void onFailure(String message) {
			// Clearing first means a failed load shows an empty list rather than stale rows.
			mLVIsList.clear();
			mDataList.clear();
			setFinish();
			((FLActivity) mActivity).dismissLoadingLayout();
			// A message containing the word for login clears the stored token, phone and push
			// preferences and opens sign-in. This activity is not finished, so it stays
			// underneath.
			if (message.contains("登录")) {
				showMessage("登录状态失效，请重新登录");
				mainApp.setPreference("local.jycs.fox.token", "");
				mainApp.setPreference("local.jycs.fox.phone", null);
				mainApp.setPreference("local.jycs.fox.xxxxPUSH", null);
				Intent intent = new Intent();
				intent.setClass(mContext, UserSigninActivity.class);
				mActivity.startActivity(intent);
			} else {
				((FLActivity) mActivity).showTipsLayout("连接失败",
						"请检查您的网络是否可用", "重试", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((FLActivity) mActivity).dismissLoadingLayout();
								((FLActivity) mActivity).showLoadingLayout("努力加载中...");
								asyncData();
							}
						});
			}
		}
	};

	@Override
	public void ensureUi() {
		// The page size must be set before super.ensureUi runs.
		mPerpage = 10;
		super.ensureUi();
		itemOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
	}

	@Override
	public void inGetView(View view, int position) {
		// The base class binding runs first, and the text fields are filled only for ServiceType
		// rows.
		super.inGetView(view, position);
		if(mDataList.get(position) instanceof ServiceType ) {
			ServiceType  serviceType= (ServiceType) mDataList.get(position);
			
			TextView textTime = (TextView) view.findViewById(R.id.textTime);
			TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
			TextView textContent = (TextView) view.findViewById(R.id.textContent);
			textTime.setText(serviceType.created_at);
			textContent.setText(serviceType.content);
			textTitle.setText(serviceType.title);
		}
	}

	@Override
	public MSListViewItem matchListItem(Object obj, int index) {
		MSListViewItem LVItem = null;
		// Returns null for any object that is not a ServiceType.
		if (obj instanceof ServiceType ) {
			LVItem = new MSListViewItem(index, mActivity,
					R.layout.list_item_service, itemOnClickListener);
		} 
		return LVItem;
	}

	@Override
	public void asyncData() {
		Log.e(TAG, "asyncData");
		// Only the first call shows the loading layout; later refreshes load without it.
		if(refresh){
			((FLActivity) mActivity).showLoadingLayout("努力加载中...");
			refresh = false;
		}
		new Api(callback, mainApp)
				.orderServiceMessage(order_sn);
	}

}
