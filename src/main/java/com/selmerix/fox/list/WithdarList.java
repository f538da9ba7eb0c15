/*
 * Shows withdrawal records in a pull-to-refresh list, fetched page by page with ten records per
 * page. asyncData requests the current page. The callback parses the JSON, then either replaces or
 * appends rows depending on actionType, toggles the activity's empty view, and decides whether
 * more pages exist. matchListItem binds the time, amount and label of each record, and inGetView
 * then colours its status text. A failure mentioning login clears stored credentials and opens
 * sign-in; any other failure offers a retry.
 */
package com.selmerix.fox.list;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.MainApplication;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.TixianType;
import com.selmerix.fox.user.UserSigninActivity;
import com.selmerix.fox.user.UserWithdarListActivity;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSListViewParam;
import com.mslibs.widget.MSPullListView;

import java.util.ArrayList;

public class WithdarList extends MSPullListView {

	private View.OnClickListener itemOnClickListener;
	
	private final String TAG = "demo";

	UserWithdarListActivity activity;

	
	
	private MainApplication mainApp;


	public WithdarList(PullToRefreshListView lv, UserWithdarListActivity activity) {
		super(lv, 2, activity);

		this.activity = activity;
		this.mainApp = activity.mApp;


		initStart();
	}

	public void refresh() {
		refreshStart();
	}

	/**
	 * Set to false after the first asyncData call, so the full-screen loading layout appears only
	 * once per list instance.
	 */
	boolean refresh = true;

	@Override
	public void ensureUi() {

		// Page size sent to the API, and also the threshold onSuccess uses when calling
		// setMorePage.
		mPerpage = 10;

		super.ensureUi();
		
		itemOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {


			}
		};
	}

	@Override
	public void inGetView(View view, int pos) {
		super.inGetView(view, pos);
		
		if (mDataList.get(pos) instanceof TixianType.Tixian) {
			TixianType.Tixian tixian = (TixianType.Tixian) mDataList.get(pos);

			TextView   textType=(TextView) view.findViewById(R.id.textType);

			String statusText;
			// Status 0 means under review (orange), 1 means paid out (green), and any other value
			// shows review failed (red).
			if(tixian.status==0){
				statusText="审核中";
				textType.setTextColor(Color.parseColor("#FF9900"));
			}else if(tixian.status==1){
				statusText="已打款";
				textType.setTextColor(Color.parseColor("#41A71F"));

			}else{
				statusText="审核失败";
				textType.setTextColor(Color.parseColor("#B92B22"));

			}
			textType.setText(statusText);
		
		}

	
	}

	@Override
	public MSListViewItem matchListItem(Object obj, int pos) {
		// Stays null for any object that is not a withdrawal record, so only those records get a
		// row.
		MSListViewItem LVItem = null;
		if (obj instanceof TixianType.Tixian) {
			TixianType.Tixian tixian = (TixianType.Tixian) obj;

			LVItem = new MSListViewItem(pos, mActivity,R.layout.list_item_mention_record, itemOnClickListener);

			LVItem.add(new MSListViewParam(R.id.textTime, tixian.created_at, true));

			// The amount is prefixed with a minus sign, so a value of 50 shows as -50.
			LVItem.add(new MSListViewParam(R.id.textMoney,"-"+ tixian.value, true));

			LVItem.add(new MSListViewParam(R.id.textDesc, "提现记录", true));


		}
		return LVItem;
	}

	CallBack  callback=new CallBack() {
		
		
		@Override
		public void onSuccess(String response) {

			Gson gson = new Gson();

			// Stays null when the JSON cannot be parsed; the paging check below then treats the
			// response as the last page.
			ArrayList<TixianType.Tixian> items = null;
			try {
				TixianType tixianType = gson.fromJson(response, TixianType.class);

				items = tixianType.items;

			} catch (JsonSyntaxException e) {

				e.printStackTrace();
			}
			
			switch (actionType) {
			// Action types 1 and 2 clear the existing rows and fall through to case 3, which
			// appends, so those types replace the list while type 3 adds a page.
			case 1:
			case 2:
				mLVIsList.clear();
				mDataList.clear();
				
			case 3:
				
				if(items!=null){
					
					if(items.size() == 0){
						// The empty view appears only when the first page is empty; an empty later
						// page leaves the existing rows in place.
						if(page==1){
							activity.showEmpty();
							
						}
					}else{
						activity.disshowEmpty();
						mDataList.addAll(items);
					}
				
					
					
					
					
				}

				break;
		
			}
			// With mPerpage at 10, a page of 7 items turns further loading off, while exactly 10
			// keeps it on even if the next page turns out empty.
			if(items==null||items.size()<mPerpage){
				setMorePage(false);
			}else{
				setMorePage(true);
			}
			setFinish();
			((FLActivity) mActivity).dismissLoadingLayout();

		}
		
		@Override
		public void onFailure(String message) {
			((FLActivity) mActivity).dismissLoadingLayout();
			// A message containing "登录" (login) is treated as an expired session: the stored
			// token, phone and push preferences are cleared before sign-in opens.
			if (message.contains("登录"))
			{
				showMessage("登录状态失效，请重新登录");
				
				mainApp.setPreference("local.jycs.fox.token", "");
				mainApp.setPreference("local.jycs.fox.phone", null);
				mainApp.setPreference("local.jycs.fox.xxxxPUSH", null);
				Intent intent = new Intent();
				intent.setClass(mContext,UserSigninActivity.class);
				mActivity.startActivity(intent);
				
				
				
			}else{
				((FLActivity) mActivity).showTipsLayout(
						"连接失败",
						"请检查您的网络是否可用",
						"重试", new View.OnClickListener() {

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
	public void asyncData() {

		if (refresh) {
			((FLActivity) mActivity).showLoadingLayout("努力加载中...");
			refresh = false;
		}
		new Api(callback, mainApp).encashmentList(this.page, mPerpage);
	}

}
