/*
 * Supplies banner pages to a pager. reload(list, type) stores the list and a display type. Each
 * getItemView call then builds a new BannerPagerItem for that position and passes the type on, so
 * the item picks its image style and click action. The no-argument reload does nothing.
 */
package com.selmerix.fox.widget;

import android.app.Activity;
import android.content.Context;

import com.mslibs.widget.CPagerAdapter;

import java.util.ArrayList;

/**
 * used in banner ViewPager
 */
public class BannerPagerAdapter extends CPagerAdapter {
	private String TAG = "BannerPagerAdapter";
	int type;

	public BannerPagerAdapter(Activity activity, Context context) {
		super(activity, context);
	}

	/**
	 * reload use mDataList
	 * 
	 * @param dataList
	 */
	public void reload(ArrayList dataList, int type) {
		this.type = type;
		mDataList = dataList;
	}

	@Override
	public Object getItemView(int position) {
		BannerPagerItem item = new BannerPagerItem(mActivity, mContext, type);
		item.reload(mDataList.get(position));
		return item;
	}

	@Override
	public void reload() {
	}
}
