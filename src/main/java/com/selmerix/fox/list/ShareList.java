/*
 * Shows a paged, pull-to-refresh list of shared goods fetched through Api.shareGoodList, with each
 * row showing a name, two prices and a view or buy button. asyncData requests the current page,
 * and callback parses the JSON with Gson. On action types 1 and 2 it clears the rows before
 * appending; on type 3 it only appends. It then decides whether more pages exist and hides the
 * loading layout. Tapping a row's button stores its uuid and requests the goods detail;
 * cityCallBack or countryCallBack then opens the matching shop view activity with the parsed
 * detail.
 */
package com.selmerix.fox.list;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.MainApplication;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.shop.ShopCityViewActivity;
import com.selmerix.fox.shop.ShopCountryViewActivity;
import com.selmerix.fox.type.ShareListType;
import com.selmerix.fox.type.ShopCityViewType;
import com.selmerix.fox.user.ShareListActivity;
import com.selmerix.fox.user.UserSigninActivity;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSPullListView;

import java.util.ArrayList;

public class ShareList extends MSPullListView {
	private final String TAG = "ShareList";

	/**
	 * The activity must be an FLActivity, because mApp is read through a cast; mainApp is assigned
	 * before initStart is called.
	 */
	public ShareList(PullToRefreshListView androidPullToRefreshListView,
			Activity activity) {
		super(androidPullToRefreshListView, 2, activity);
		mainApp = ((FLActivity) activity).mApp;
		initStart();
	}

	public ShareList(PullToRefreshListView androidPullToRefreshListView,
			Activity activity, String kw) {
		super(androidPullToRefreshListView, 2, activity);
		mainApp = ((FLActivity) activity).mApp;
		keyWord = kw;
		initStart();
	}

	/**
	 * Only this constructor keeps the activity, so only lists built this way can show or hide the
	 * empty state.
	 */
	public ShareList(PullToRefreshListView androidPullToRefreshListView,
			ShareListActivity activity) {
		super(androidPullToRefreshListView, 2, activity);
		mainApp = activity.mApp;
		this.activity = activity;
		initStart();
	}

	/**
	 * Only the ShareListActivity constructor sets this; the list callback calls showEmpty and
	 * disshowEmpty on it when it is set.
	 */
	ShareListActivity activity;

	String keyWord = null;
	boolean is_bottom = false;
	/**
	 * Holds the most recently parsed page; callback resets it to null at the start of every
	 * response.
	 */
	ArrayList<ShareListType.ShareType> items = null;

	int flag = 0;

	private OnClickListener itemOnClickListener;

	public void refresh() {
		refreshStart();
	}

	public void byflag(int flag) {
		this.flag = flag;
		refreshStart();
	}

	@Override
	public void ensureUi() {
		// Page size is set before super.ensureUi. The same value is sent as the request's page
		// size and compared against the result count in callback.
		mPerpage = 10;
		super.ensureUi();
		itemOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				int position = (Integer) view.getTag();
			}
		};
	}

	@Override
	public void inGetView(View view, int position) {
		// Only ShareType entries are bound; any other object is left as inflated.
		if (mDataList.get(position) instanceof ShareListType.ShareType) {
			final ShareListType.ShareType shareType = (ShareListType.ShareType) mDataList
					.get(position);
			TextView textName = (TextView) view.findViewById(R.id.textName);
			TextView textPrice = (TextView) view.findViewById(R.id.textPrice);
			TextView textSharePrice = (TextView) view.findViewById(R.id.SharePrice);
			TextView textType = (TextView) view.findViewById(R.id.textType);
			textName.setText(shareType.good_name);
			textPrice.setText(shareType.good_price);
			textSharePrice.setText(shareType.price);
			// An is_buy of "1" gives the view label on btn_bg2; any other value gives the buy
			// label on btn_bg.
			if (shareType.is_buy.equals("1")) {
				textType.setText("查看");
				textType.setBackgroundColor(mActivity.getResources().getColor(
						R.color.btn_bg2));
			} else {
				textType.setText("购买");
				textType.setBackgroundColor(mActivity.getResources().getColor(
						R.color.btn_bg));
			}
			textType.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The detail callbacks read this shared field when building their intent, so
					// it holds the most recently tapped item's uuid.
					uuid = shareType.good_uuid;
					// Goods of type "1" are requested with the stored latitude and longitude
					// preferences and answered by cityCallBack; all other types use the uuid-only
					// call and countryCallBack.
					if (shareType.good_type.equals("1")) {
						new Api(cityCallBack, mainApp).goodDetail(uuid,
								mainApp.getPreference("local.jycs.fox.LAT"),
								mainApp.getPreference("local.jycs.fox.LNG"));
					} else {
						new Api(countryCallBack, mainApp).goodDetail(uuid);
					}

				}
			});
		}
	}

	@Override
	public MSListViewItem matchListItem(Object obj, int index) {
		// Returns null for objects that are not ShareType.
		MSListViewItem LVItem = null;
		if (obj instanceof ShareListType.ShareType) {
			LVItem = new MSListViewItem(index, mActivity,
					R.layout.list_item_share, itemOnClickListener);
		}
		return LVItem;
	}

	private MainApplication mainApp;

	/**
	 * True until the first asyncData call, so the loading layout is shown automatically only once.
	 */
	boolean refresh = true;

	@Override
	public void asyncData() {
		if (refresh) {
			((FLActivity) mActivity).showLoadingLayout("努力加载中...");
			refresh = false;
		}
		new Api(callback, mainApp).shareGoodList(page, mPerpage);
	}

	CallBack callback = new CallBack() {
		public void onSuccess(String result) {

			Gson gson = new Gson();
			// Cleared first so that a parse failure or a null result leaves items null, which
			// skips appending and turns off further pages.
			items = null;
			try {
				ShareListType shareListType = gson.fromJson(result,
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
			switch (actionType) {

			case 1:
			case 2:
				// clear the list, then fall through to append the new items
				mLVIsList.clear();
				mDataList.clear();
			case 3:
				if (items != null) {
					// An empty page shows the empty state only on page 1 and only when activity is
					// set; an empty later page keeps the existing rows.
					if (items.size() == 0) {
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
			default:
				break;
			}
			// With mPerpage 10, a page of 10 items enables loading more, while 7 items or null
			// disables it.
			if (items != null && items.size() >= mPerpage) {
				setMorePage(true);
			} else {
				setMorePage(false);
			}

			// Runs after every successful response, including one whose JSON failed to parse.
			setFinish();
			((FLActivity) mActivity).dismissLoadingLayout();
		}

		public void onFailure(String error) {
			((FLActivity) mActivity).dismissLoadingLayout();
			// A login error is detected by the message containing "登录" (login). The token is set
			// to empty, phone and push values to null, and sign-in is opened.
			if (error.contains("登录")) {
				showMessage("登录状态失效，请重新登录");
				mainApp.setPreference("local.jycs.fox.token", "");
				mainApp.setPreference("local.jycs.fox.phone", null);
				mainApp.setPreference("local.jycs.fox.xxxxPUSH", null);
				Intent intent = new Intent();
				intent.setClass(mContext, UserSigninActivity.class);
				mActivity.startActivity(intent);
			} else {
				((FLActivity) mActivity).showTipsLayout("连接失败",
						"请检查您的网络是否可用", "重试", new OnClickListener() {

							// Retry shows the loading layout again and calls asyncData directly
							// for the same page.
							@Override
							public void onClick(View v) {
								((FLActivity) mActivity).dismissLoadingLayout();
								((FLActivity) mActivity)
										.showLoadingLayout("努力加载中...");
								asyncData();
							}
						});
			}

		}
	};
	String uuid;

	CallBack cityCallBack = new CallBack() {
		public void onSuccess(String result) {

			Gson gson = new Gson();
			try {
				// The parsed detail and the stored uuid travel as intent extras; on a parse
				// failure only the stack trace is printed and no activity opens.
				ShopCityViewType shopViewType = gson.fromJson(result,
						ShopCityViewType.class);
				Intent intent = new Intent();
				intent.setClass(mActivity, ShopCityViewActivity.class);
				intent.putExtra("uuid", uuid);
				intent.putExtra("shopViewType", shopViewType);

				mActivity.startActivity(intent);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String error) {
			// Runs the base handling first, then shows the error text as a message.
			super.onFailure(error);
			showMessage(error);
		}

	};
	/**
	 * Same flow as cityCallBack, but it opens ShopCountryViewActivity.
	 */
	CallBack countryCallBack = new CallBack() {
		public void onSuccess(String result) {

			Gson gson = new Gson();
			try {
				ShopCityViewType shopViewType = gson.fromJson(result,
						ShopCityViewType.class);
				Intent intent = new Intent();
				intent.setClass(mActivity, ShopCountryViewActivity.class);
				intent.putExtra("uuid", uuid);
				intent.putExtra("shopViewType", shopViewType);

				mActivity.startActivity(intent);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String error) {
			super.onFailure(error);
			showMessage(error);
		}

	};
}
