/*
 * Stand-in for the helper library com.mslibs (not served by any registry), written from the app's
 * callers: a paged list over a PullToRefreshListView. Subclasses load a page in asyncData and, in
 * its answer, fill mDataList, call setMorePage and setFinish; matchListItem gives each entry its row
 * and inGetView fills the row's views.
 */
package com.mslibs.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mslibs.utils.NotificationsUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class MSPullListView {
	protected Activity mActivity;
	protected Context mContext;
	protected PullToRefreshListView mPullListView;
	/** The entries, one a row. */
	protected ArrayList<Object> mDataList = new ArrayList<Object>();
	/** The rows made by matchListItem for mDataList, as shown since the last setFinish. */
	protected ArrayList<MSListViewItem> mLVIsList = new ArrayList<MSListViewItem>();
	/** The page asyncData loads, from 1. */
	protected int page = 1;
	protected int mPerpage = 10;
	/** What asyncData loads: 1 the first load, 2 a refresh from page 1, 3 the next page. */
	protected int actionType = 1;
	private boolean morePage;
	private final Adapter adapter = new Adapter();

	/** type: the list's kind; every caller passes 2, a list refreshed by pulling down and paged at its end. */
	public MSPullListView(PullToRefreshListView pullListView, int type, Activity activity) {
		mPullListView = pullListView;
		mActivity = activity;
		mContext = activity;
	}

	/** Loads page `page` and answers through setMorePage and setFinish. */
	public abstract void asyncData();

	/** The row for an entry of mDataList, or null for none. */
	public abstract MSListViewItem matchListItem(Object data, int position);

	/** Fills the views of the row at position; the row's MSListViewParam values are bound already. */
	public void inGetView(View view, int position) {
	}

	/** Puts the adapter and the refresh and paging listeners on the list. */
	public void ensureUi() {
		mPullListView.setAdapter(adapter);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
				refreshStart();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
				if (!nextPage()) {
					mPullListView.onRefreshComplete();
				}
			}
		});
		mPullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				nextPage();
			}
		});
	}

	/** Sets the list up and loads the first page. */
	public void initStart() {
		ensureUi();
		actionType = 1;
		page = 1;
		asyncData();
	}

	/** Loads again from page 1. */
	public void refreshStart() {
		actionType = 2;
		page = 1;
		asyncData();
	}

	/** Loads the next page when the last answer said there is one. */
	private boolean nextPage() {
		if (!morePage) {
			return false;
		}
		// one request a page: the answer sets it again
		morePage = false;
		actionType = 3;
		page++;
		asyncData();
		return true;
	}

	public void setMorePage(boolean more) {
		morePage = more;
	}

	/** Shows mDataList: makes the rows of the new entries and ends the pull's refreshing state. */
	public void setFinish() {
		if (mLVIsList.size() > mDataList.size()) {
			mLVIsList.clear();
		}
		for (int i = mLVIsList.size(); i < mDataList.size(); i++) {
			mLVIsList.add(matchListItem(mDataList.get(i), i));
		}
		adapter.notifyDataSetChanged();
		mPullListView.onRefreshComplete();
	}

	public void showMessage(String message) {
		NotificationsUtil.ToastMessage(mContext, message);
	}

	private class Adapter extends BaseAdapter {
		/** The layout each row view was made from, so that a view is reused only for its own layout. */
		private final Map<View, Integer> layouts = new WeakHashMap<View, Integer>();

		@Override
		public int getCount() {
			return mLVIsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MSListViewItem item = mLVIsList.get(position);
			if (item == null) {
				return new View(mContext);
			}
			Integer layout = convertView == null ? null : layouts.get(convertView);
			View view = item.bind(layout != null && layout == item.layoutId ? convertView : null, parent);
			layouts.put(view, item.layoutId);
			inGetView(view, position);
			return view;
		}
	}
}
