/*
 * Stand-in for the helper library com.mslibs (not served by any registry), written from the app's
 * callers: one page of a CPagerAdapter, built from a layout.
 */
package com.mslibs.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class CPagerItem {
	protected Activity mActivity;
	protected Context mContext;
	private View mView;

	public CPagerItem(Activity activity, Context context) {
		mActivity = activity;
		mContext = context;
	}

	public void setContentView(int layoutId) {
		mView = LayoutInflater.from(mContext).inflate(layoutId, null);
	}

	public View findViewById(int id) {
		return mView.findViewById(id);
	}

	View getView() {
		return mView;
	}

	public abstract void linkUiVar();

	public abstract void bindListener();

	public abstract void ensureUi();

	public abstract void reload();
}
