/*
 * Shows the user's system messages as a pull-to-refresh list of title and content rows. asyncData
 * requests one page through Api.messageList. The callback parses it as SysListType and adds its
 * SysType items directly to mDataList, where matchListItem binds each one to list_item_msg. The
 * activity's empty state is shown only for an empty first page and hidden whenever a page has
 * messages.
 */
package com.selmerix.fox.list;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.MainApplication;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.SysListType;
import com.selmerix.fox.type.SysType;
import com.selmerix.fox.user.MsgLIstActivity;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSListViewParam;
import com.mslibs.widget.MSPullListView;

import java.util.ArrayList;

public class SystemMsgList extends MSPullListView {
	private View.OnClickListener itemOnClickListener;
	private MainApplication mainApp;
	MsgLIstActivity activity;
	int type;
	private final String TAG = SystemMsgList.class.getSimpleName();
	boolean is_bottom = false;
	String keyWord= null;

	public SystemMsgList(PullToRefreshListView lv, MsgLIstActivity activity) {
		super(lv, 2, activity);
		this.activity=activity;
		mainApp = activity.mApp;
		initStart();
	}

	public SystemMsgList(PullToRefreshListView lv, MsgLIstActivity activity,
			int type) {
		super(lv, 2, activity);
		mainApp = activity.mApp;
		this.activity = activity;
		this.type = type;
		initStart();
	}

	public void refresh() {
		refreshStart();
	}

	@Override
	public void ensureUi() {
		// The page size of 10 is sent with each request and is the full-page threshold in
		// onSuccess.
		mPerpage = 10;
		super.ensureUi();
		itemOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Integer) v.getTag()).intValue();
			}
		};
	}

	@Override
	public MSListViewItem matchListItem(Object obj, int position) {
		MSListViewItem LVItem = null;
		// Only SysType entries are bound; title goes to textname and content to textDesc, and
		// other objects yield null.
		if (obj instanceof SysType) {
			SysType sysType = (SysType) obj;
			LVItem = new MSListViewItem(position, mActivity, R.layout.list_item_msg,
					itemOnClickListener);

			LVItem.add(new MSListViewParam(R.id.textname, sysType.title, true));
			LVItem.add(new MSListViewParam(R.id.textDesc, sysType.content, true));
		}
		return LVItem;
	}

	@Override
	public void asyncData() {
		// Only the first call shows the loading layout, because refresh is cleared here.
		if (refresh) {
			((FLActivity) mActivity).showLoadingLayout("努力加载中...");
			refresh = false;
		}
		new Api(callback, mainApp).messageList(page, mPerpage);
	}
	
	boolean refresh = true;
	
	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();

			ArrayList<SysType> messages = null;
			try {
				SysListType sysListType = gson.fromJson(response, SysListType.class);
				if (sysListType != null) {
					messages = sysListType.items;
				}
				if (messages != null) {
					System.out.println(messages.size());
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			// Types 1 and 2 clear both lists and fall through to 3's append. A null items list or
			// a parse error adds nothing and leaves the empty state as it was, while an empty list
			// calls showEmpty only on page 1.
			switch (actionType) {
			case 1:
			case 2:
				mLVIsList.clear();
				mDataList.clear();
			case 3:
				if (messages != null) {
					if (messages.size() == 0) {
						if (page == 1) {
							activity.showEmpty();
						}
					}else {
						activity.disshowEmpty();
						mDataList.addAll(messages);
					}
				}
			}
			// is_bottom is cleared only when a full page arrives; a short page leaves it as it
			// was.
			if (messages != null && messages.size() >= mPerpage) {
				setMorePage(true);
				is_bottom = false;
			} else {
				setMorePage(false);
			}
			setFinish();
			((FLActivity) mActivity).dismissLoadingLayout();
		}

		@Override
		public void onFailure(String msg) {
			// Unlike the shop list, a failure here keeps the current rows and only shows msg.
			showMessage(msg);
			setFinish();
			((FLActivity) mActivity).dismissLoadingLayout();
		}
	};
}
