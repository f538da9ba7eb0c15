package com.selmerix.fox.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.FoxTestCase;
import com.selmerix.fox.R;
import com.selmerix.fox.server.State;
import com.selmerix.fox.shop.ShopPayActivity;
import com.selmerix.fox.type.AddressType;

import java.util.ArrayList;
import java.util.List;

/** The cart and order tests: the seed user's cart and orders, rows of lists, paying. */
public abstract class OrderTestCase extends FoxTestCase {

	protected State.User user() {
		return server.state().user(MOBILE);
	}

	/** Puts a line into the seed user's cart, as adding from a goods detail does. */
	protected void cart(String cartId, String uuid, String specIds, int num) {
		State.CartLine line = new State.CartLine();
		line.cart_id = cartId;
		line.good_uuid = uuid;
		line.spec_ids = specIds;
		line.good_num = num;
		user().cart.add(line);
	}

	/** An order of the seed user for one of the goods (a goods item without specs), in a status; mall orders go to the default address. */
	protected State.Order order(int type, int status, String uuid) {
		State state = server.state();
		State.Good good = state.good(uuid);
		State.OrderGood line = new State.OrderGood();
		line.good_uuid = uuid;
		line.good_name = good.name;
		line.good_price = good.price;
		line.image = good.pics.get(0);
		line.good_num = 1;
		State.Order order = new State.Order();
		order.order_sn = "2024060112000" + state.orders.size();
		order.pay_sn = "P" + order.order_sn;
		order.u_uuid = user().uuid;
		order.s_uuid = good.shop;
		order.type = type;
		order.status = status;
		order.created_at = "2024-06-01 12:00:00";
		order.good_price = good.price;
		order.courier_price = "0.00";
		order.pay_price = good.price;
		order.address = type == 2 ? user().addresses.get(0) : null;
		order.goods.add(line);
		state.orders.add(order);
		return order;
	}

	/** The order of that number, as the server holds it. */
	protected State.Order order(String sn) {
		for (State.Order order : server.state().orders) {
			if (order.order_sn.equals(sn)) {
				return order;
			}
		}
		return null;
	}

	/** Adds a second address (Shanghai) to the seed user, and answers it as the address list hands it on. */
	protected AddressType addAddress() {
		addShanghai();
		AddressType picked = new AddressType();
		picked.id = "a2";
		picked.province = "上海市";
		picked.city = "上海市";
		picked.area = "徐汇区";
		picked.address = "漕溪北路88号";
		picked.name = "小狐";
		picked.tel = "13800138000";
		return picked;
	}

	/** The rows a pull-to-refresh list shows now, made by its adapter as the list makes them. */
	protected static List<View> rows(PullToRefreshListView list) {
		ListView view = list.getRefreshableView();
		ListAdapter adapter = view.getAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = view.getHeaderViewsCount(); i < adapter.getCount() - view.getFooterViewsCount(); i++) {
			rows.add(adapter.getView(i, null, view));
		}
		return rows;
	}

	/** The order's row in the order tab's list, or null. */
	protected static View orderRow(Activity tab, String sn) {
		for (View row : rows((PullToRefreshListView) tab.findViewById(R.id.listview1))) {
			if (find(row, sn) != null) {
				return row;
			}
		}
		return null;
	}

	/** Waits until the screen has started another. */
	protected void waitForStart(Activity from) {
		waitFor("a screen started from " + from.getClass().getSimpleName(),
				() -> shadowOf(from).peekNextStartedActivity() != null);
	}

	/** Pays on the pay screen from the balance: pay, then the pay password in its six boxes. */
	protected void payByBalance(ShopPayActivity pay, String password) {
		waitFor("the balance", () -> pay.findViewById(R.id.mScrollView).getVisibility() == View.VISIBLE);
		pay.findViewById(R.id.btnSub).performClick();
		View boxes = pay.findViewById(R.id.includePay);
		waitFor("the pay password boxes", () -> boxes.getVisibility() == View.VISIBLE);
		int[] ids = {R.id.editPoint1, R.id.editPoint2, R.id.editPoint3, R.id.editPoint4, R.id.editPoint5, R.id.editPoint6};
		for (int i = 0; i < 6; i++) {
			((EditText) pay.findViewById(ids[i])).setText(password.substring(i, i + 1));
		}
		pay.findViewById(R.id.btnPaySure).performClick();
		assertEquals(View.GONE, boxes.getVisibility());
	}
}
