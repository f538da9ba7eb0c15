/*
 * Shows the array it was given as single-line TextViews, created on demand and reused when the
 * wheel passes an old view back. Rows that fall outside the array get the same style with empty
 * text.
 */
package com.selmerix.fox.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: each item is a line of text.
 * 
 * @param <T> the element type; its toString is shown
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private static final int TEXT_SIZE = 16;
	private static final int PADDING = 8;

	private final Context context;
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= items.length) {
			// WheelView asks getEmptyItem for indices outside the array, so it does not reach this
			// null.
			return null;
		}
		TextView view = getTextView(convertView);
		view.setText(items[index] == null ? "" : items[index].toString());
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = getTextView(convertView);
		view.setText("");
		return view;
	}

	private TextView getTextView(View convertView) {
		// A reused view keeps the style it was created with; only the text is set again.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView view = new TextView(context);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
		view.setTextColor(Color.parseColor("#333333"));
		view.setGravity(Gravity.CENTER);
		// One line per row keeps every row as tall as the first, and WheelView uses that one
		// height for all rows.
		view.setLines(1);
		// 8 dp is turned into pixels; at density 2 that is 16 px on each side.
		int padding = (int) (PADDING * context.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		return view;
	}

	// The array never changes, so there is nothing to tell an observer.
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
