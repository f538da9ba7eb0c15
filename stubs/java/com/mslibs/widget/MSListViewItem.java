/*
 * Stand-in for the helper library com.mslibs (not served by any registry), written from the app's
 * callers: one row of an MSPullListView, made from a row layout and the values bound into it.
 */
package com.mslibs.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class MSListViewItem {
	final int position;
	final Activity activity;
	final int layoutId;
	final View.OnClickListener clickListener;
	private final ArrayList<MSListViewParam> params = new ArrayList<MSListViewParam>();

	public MSListViewItem(int position, Activity activity, int layoutId, View.OnClickListener clickListener) {
		this.position = position;
		this.activity = activity;
		this.layoutId = layoutId;
		this.clickListener = clickListener;
	}

	public void add(MSListViewParam param) {
		params.add(param);
	}

	/** Inflates the row (or takes convertView, made from the same layout) and binds the values into it. */
	View bind(View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(layoutId, parent, false);
		// the row's click listener reads the row's position from its tag
		view.setTag(position);
		if (clickListener != null) {
			view.setOnClickListener(clickListener);
		}
		for (MSListViewParam param : params) {
			View child = view.findViewById(param.viewId);
			if (child == null) {
				continue;
			}
			child.setVisibility(param.visible ? View.VISIBLE : View.GONE);
			if (child instanceof TextView) {
				((TextView) child).setText(param.value);
			}
		}
		return view;
	}
}
