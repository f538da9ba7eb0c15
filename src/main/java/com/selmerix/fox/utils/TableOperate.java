package com.selmerix.fox.utils;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selmerix.fox.R;

public class TableOperate {

	/**
	 * Adds a tab whose indicator shows the icon above the label; the tab shows the activity of
	 * intent.
	 */
	public static void addTab(TabHost tabHost, String label, int iconRes, String tag, Intent intent) {
		View indicator = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.fl_tab_indicator,
				tabHost.getTabWidget(), false);
		((ImageView) indicator.findViewById(R.id.flTabIcon)).setImageResource(iconRes);
		((TextView) indicator.findViewById(R.id.flTabLabel)).setText(label);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(intent));
	}
}
