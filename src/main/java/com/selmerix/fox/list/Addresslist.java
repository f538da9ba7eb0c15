/*
 * Fills a pull-to-refresh list with the user's saved addresses for AddressListActivity. asyncData
 * asks Api.getAddressList for the whole list, and callback parses it into AddressType items,
 * replaces or appends them by actionType, then ends paging. inGetView binds each row: a tap
 * selects by broadcast, the default button resends the address through editAddress, edit opens
 * AddressAddActivity, and delete goes to the activity. A failure mentioning login clears the
 * stored session and opens sign-in; any other failure offers a retry.
 */
package com.selmerix.fox.list;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.MainApplication;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.AddressType;
import com.selmerix.fox.user.AddressAddActivity;
import com.selmerix.fox.user.AddressListActivity;
import com.selmerix.fox.user.UserSigninActivity;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSPullListView;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Addresslist extends MSPullListView {
	private final String TAG = "demo";
	
	private View.OnClickListener itemOnClickListener;
	int type;
	/**
	 * Chooses the row-tap action: 1 and 2 send different local broadcasts and close the screen,
	 * and any other value makes the tap do nothing.
	 */
	int flag;
	/**
	 * True until the first asyncData call, so the full-screen loading layout appears only on the
	 * first load; the retry button shows it by itself.
	 */
	boolean refresh = true;
	private MainApplication mainApp;
	AddressListActivity activity;
	
	public Addresslist(PullToRefreshListView lv, AddressListActivity activity, int type,int flag){
		super(lv, 2, activity);
		this.mainApp = activity.mApp;
		this.activity = activity;
		this.type = type;
		this.flag = flag;
		// Fields are set before initStart so any loading it starts already sees mainApp, activity
		// and flag.
		this.initStart();
	}
	
	public void refresh(){
		this.refreshStart();
	}
	@Override
	public void ensureUi() {
		// Page size. getAddressList sends no page, so the whole list comes at once.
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
		// Only AddressType rows are bound, matching matchListItem, which builds views only for
		// AddressType.
		if(mDataList.get(position) instanceof AddressType){
			final AddressType addressType = ((AddressType) mDataList.get(position));
			TextView textInfo = (TextView) view.findViewById(R.id.textInfo);
			TextView textAddress = (TextView) view.findViewById(R.id.textAddress);
			Button btnDefault = (Button) view.findViewById(R.id.btnDefault);
			LinearLayout llayoutEdit = (LinearLayout) view.findViewById(R.id.llayoutEdit);
			LinearLayout llayoutDel = (LinearLayout) view.findViewById(R.id.llayoutDel);
			LinearLayout llayoutAddress = (LinearLayout) view.findViewById(R.id.llayoutAddress);

			textInfo.setText(addressType.name+"  "+addressType.tel);
			// Address parts are joined with no separator, then two spaces: province "P", city "C",
			// area "A" and address "12 Road" give "PCA  12 Road".
			textAddress.setText(addressType.province+addressType.city+addressType.area+"  "+addressType.address);

			// The else branch is needed so every row whose is_default is not "1" shows unselected.
			if(addressType.is_default.equals("1")){
				btnDefault.setSelected(true);
			}else{
				btnDefault.setSelected(false);
			}
			
			//设置地址
			
			llayoutAddress.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Both selection broadcasts carry the same addressType extra; only the action
					// name differs, so a receiver tells the two modes apart by action.
					if(flag==1){
						Intent intent=new Intent("jycs.fox.city.ADDRESS_SELECT");
						intent.putExtra("addressType",addressType);
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						mActivity.finish();
					}else if(flag==2){
						Intent intent=new Intent("jycs.fox.city.ADDRESS_SELECT2");
						intent.putExtra("addressType",addressType);
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						mActivity.finish();
					}
				}
			});
			//默认地址
			btnDefault.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Resends every field unchanged with "1" as the last argument, the same value
					// that marks is_default. On success defaultCallback reloads the whole list so the
					// previous default's button clears.
					new Api(defaultCallback, mainApp)
					.editAddress(addressType.id, addressType.name, addressType.tel, addressType.province_id, 
							addressType.city_id, addressType.area_id, addressType.address, "1");
				}
			});
			//编辑地址
			llayoutEdit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Opens the editor with flag "edit", the id as a string and the whole address
					// object.
					Intent intent = new Intent(mContext,AddressAddActivity.class);
					intent.putExtra("flag","edit");
					intent.putExtra("id",""+addressType.id);
					intent.putExtra("addressType",addressType);
					mActivity.startActivity(intent);
				}
			});
			//删除地址
			llayoutDel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Deletion goes through activity.delAddress with the address id; this list
					// sends no delete request itself.
					activity.delAddress(addressType.id);
				}
			});
		}
	}

	@Override
	public MSListViewItem matchListItem(Object obj, int position) {
		MSListViewItem LVItem = null;
		if (obj instanceof AddressType) {
			LVItem = new MSListViewItem(position, mActivity, R.layout.list_item_adress, itemOnClickListener);
		}
		return LVItem;
	}

	@Override
	public void asyncData() {
		Log.e(TAG, "asyncData");
		if(refresh){
			((FLActivity) mActivity).showLoadingLayout("努力加载中...");
			refresh = false;
		}
		new Api(callback, mainApp).getAddressList();
	}
	
	/**
	 * Used only by the default button: success reloads the list from the start, and failure shows
	 * the server text.
	 */
	CallBack defaultCallback = new CallBack() {
		@Override
		public void onSuccess(String json) {
			refreshStart();
		}
		public void onFailure(String json) {
			super.onFailure(json);
			showMessage(json);
		}
	};
	
	CallBack callback = new CallBack(){
		
		@Override
		public void onSuccess(String json) {
			Gson gson = new Gson();
			// TypeToken keeps the ArrayList<AddressType> element type, which a plain class literal
			// would lose to erasure, so Gson builds AddressType objects.
			Type listType = new TypeToken<ArrayList<AddressType>>() {}.getType();
			ArrayList<AddressType> items = null;
			// If parsing fails, items stays null. The list is then cleared on actions 1 and 2 but
			// nothing is added.
			try {
				items = gson.fromJson(json, listType);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Cases 1 and 2 have no break and fall into case 3, so they replace the list while 3
			// only appends; any other actionType adds nothing.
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
			default:
			}
			// The request has no page: the whole list has come, and no further page follows.
			setMorePage(false);
			setFinish();
			((FLActivity)mActivity).dismissLoadingLayout();
		}
		@Override
		public void onFailure(String json) {
			// On failure the list is emptied before the error is shown, so no stale rows stay
			// behind the tip.
			mLVIsList.clear();
			mDataList.clear();
			setFinish();
			((FLActivity)mActivity).dismissLoadingLayout();
			// A failure counts as an expired login when the text contains "登录": the token is set
			// to empty and the phone and push keys to null, then sign-in opens and this screen
			// finishes.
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
				((FLActivity) mActivity).showTipsLayout("连接失败", "请检查您的网络是否可用", "重试",
					new View.OnClickListener() {
						// Retry calls asyncData directly; since refresh is already false, the
						// loading layout is shown here by hand.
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
