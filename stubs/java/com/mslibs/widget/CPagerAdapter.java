/*
 * Stand-in for the helper library com.mslibs (not served by any registry), written from the app's
 * callers: a ViewPager adapter with one CPagerItem page per entry of mDataList.
 */
package com.mslibs.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class CPagerAdapter extends PagerAdapter {
	protected Activity mActivity;
	protected Context mContext;
	protected ArrayList<Object> mDataList = new ArrayList<Object>();

	public CPagerAdapter(Activity activity, Context context) {
		mActivity = activity;
		mContext = context;
	}

	/** The page (a CPagerItem) for the entry at position. */
	public abstract Object getItemView(int position);

	public abstract void reload();

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = ((CPagerItem) getItemView(position)).getView();
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** Pages are rebuilt from mDataList on notifyDataSetChanged. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
