/*
 * A banner built in code: a ViewPager filling the layout, with a centred row of dots over its
 * bottom edge. update must set the activity before refresh. Each refresh makes a new adapter and
 * rebuilds the dots, and the pager's page changes recolour them.
 */
package com.selmerix.fox.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selmerix.fox.type.HomeBanner;

import java.util.ArrayList;

/**
 * 轮播图: pages of BannerPagerItem in a ViewPager, with a dot for each page.
 */
public class BannerLayout extends RelativeLayout {

	private Activity mActivity;
	private ViewPager viewPager;
	private LinearLayout llayoutDots;
	private BannerPagerAdapter adapter;

	public BannerLayout(Context context) {
		super(context);
		init(context);
	}

	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		llayoutDots = new LinearLayout(context);
		llayoutDots.setGravity(Gravity.CENTER);
		LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		p.addRule(ALIGN_PARENT_BOTTOM);
		p.bottomMargin = dp(6);
		addView(llayoutDots, p);

		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	/**
	 * The activity that the pages open screens from; call before refresh.
	 */
	public void update(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Shows list as pages of the given BannerPagerItem type.
	 */
	public void refresh(ArrayList<HomeBanner> list, int type) {
		// A new adapter is made on each refresh; mActivity is still null here if update was not
		// called.
		adapter = new BannerPagerAdapter(mActivity, getContext());
		adapter.reload(list, type);
		viewPager.setAdapter(adapter);

		llayoutDots.removeAllViews();
		int count = list.size();
		// Dots are made only for two or more pages, so a single banner shows none and selectDot
		// then has nothing to colour.
		for (int i = 0; count > 1 && i < count; i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(dp(6), dp(6));
			p.leftMargin = p.rightMargin = dp(3);
			llayoutDots.addView(dot, p);
		}
		// The first dot is marked here, because the new adapter starts on page 0 without an
		// onPageSelected call.
		selectDot(0);
	}

	private void selectDot(int position) {
		for (int i = 0; i < llayoutDots.getChildCount(); i++) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			// The selected dot is opaque orange; the others are semi-transparent white. Each dot
			// gets a new drawable on every page change.
			d.setColor(i == position ? 0xFFFF5A00 : 0xAAFFFFFF);
			llayoutDots.getChildAt(i).setBackgroundDrawable(d);
		}
	}

	private int dp(int value) {
		// Adding 0.5 rounds to the nearest pixel: 6 dp at density 1.75 is 10.5, which gives 11.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
