package com.handmark.pulltorefresh.library2.internal;

import android.view.View;

/**
 * Interface that allows PullToRefresh to call setEmptyView(View) on an
 * AdapterView.
 */
public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);
	
	/**
	 * Takes the same empty view as setEmptyView, under a separate name.
	 */
	public void setEmptyViewInternal(View emptyView);
}
