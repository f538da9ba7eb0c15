/*
 * Hosts a pull-to-refresh list, titled refund, for one order. ensureUi reads the order and its
 * type from the launching intent and passes the list view, this activity, the type and the order
 * number to ServiceList, which fills the list.
 */
package com.selmerix.fox.order;

import android.os.Bundle;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.R;
import com.selmerix.fox.list.ServiceList;
import com.selmerix.fox.type.OrderType;
import com.selmerix.fox.widget.FLActivity;

public class OrderServiceInfoActivity extends FLActivity {

	// 对象
	OrderType orderType;

	ServiceList serviceList;

	// 控件
	PullToRefreshListView listview;

	// 变量
	int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_list);

		linkUiVar();
		bindListener();
		ensureUi();

		// Swipe-back is turned off here, unlike on the refund request screen.
		setSwipeBackEnable(false);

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

		setNavbarTitleText("退款");

		orderType = (OrderType) getIntent().getSerializableExtra("orderType");
		type = getIntent().getIntExtra("type", 0);

		// Requires the orderType extra, because its order_sn is read here with no null check.
		serviceList = new ServiceList(listview, OrderServiceInfoActivity.this,
				type, orderType.order_sn);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
