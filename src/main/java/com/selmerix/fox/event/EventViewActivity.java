/*
 * Shows an event list screen: onCreate sets the list layout and finds the pull-to-refresh view. It
 * then reads the "id" and "title" intent extras and hands the view and id to an EventList. The
 * title bar starts empty and setTitle can fill it later; swipe-back is turned off.
 */
package com.selmerix.fox.event;

import android.os.Bundle;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.R;
import com.selmerix.fox.list.EventList;
import com.selmerix.fox.widget.FLActivity;

public class EventViewActivity extends FLActivity {
	String id;
	String title;
	EventList eventList;
	PullToRefreshListView listview;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.navSetContentView(R.layout.activity_list);

		// linkUiVar must run first: ensureUi passes listview to EventList, and before linkUiVar
		// that field is still null.
		this.linkUiVar();
		this.bindListener();
		this.ensureUi();
		
		this.setSwipeBackEnable(false);
	}

	@Override
	public void linkUiVar() {
		listview = (PullToRefreshListView) findViewById(R.id.listview);
	}

	@Override
	public void bindListener() {

	}

	@Override
	public void ensureUi() {
		id = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("title");
		setNavbarTitleText("");
		eventList = new EventList(listview, this,id);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void setTitle(String title) {
		setNavbarTitleText(title);
	}
}
