/*
 * Tests of the order tab over orders seeded in the server state by order(kind, status, goods
 * uuid). The tests use kind 1 for local and 2 for mall; statuses 0, 1, 2, 3, -1 and -2 show as
 * unpaid, 待消费, shipped, 已完成, cancelled and deleted. Rows are found by orderRow(tab, order_sn),
 * which gives null when no shown row holds that number. Waiting for null or non-null therefore
 * follows the list's reloads after a status tab is clicked or an action succeeds. Each test keeps
 * the server's Order objects, so status changes made by requests are asserted on them directly.
 */
package com.selmerix.fox.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.R;
import com.selmerix.fox.order.OrderTestCase;
import com.selmerix.fox.server.State;
import com.selmerix.fox.shop.ShopCityViewActivity;
import com.selmerix.fox.shop.ShopPayActivity;
import com.selmerix.fox.type.OrderType;

import org.junit.Test;

/** The order tab, local and mall orders under their status tabs, and their actions. */
public class TabOrderActivityTest extends OrderTestCase {

	/**
	 * Reads a TextView child's text; the cast fails if the id names another kind of view.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void localOrdersByStatusAreCancelledAndDeleted() {
		signIn();
		State.Order unpaid = order(1, 0, "L01"), paid = order(1, 1, "L03");
		TabOrderActivity tab = open(TabOrderActivity.class);
		waitFor("both orders", () -> orderRow(tab, unpaid.order_sn) != null && orderRow(tab, paid.order_sn) != null);
		assertEquals("待消费", text(orderRow(tab, paid.order_sn), R.id.textType));
		assertNotNull(find(orderRow(tab, paid.order_sn), "老北京铜锅涮肉"));
		orderRow(tab, paid.order_sn).findViewById(R.id.imageGood).performClick(); // the goods again
		// The start happens after the click's work runs, so the test waits for it before reading
		// the next started intent.
		waitForStart(tab);
		Intent detail = shadowOf(tab).getNextStartedActivity();
		assertEquals(ShopCityViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("L03", detail.getStringExtra("uuid"));

		// Switching to the unpaid tab reloads the list with status 0 only, so the paid order's row
		// disappears.
		tab.findViewById(R.id.btnPay2).performClick(); // 待付款
		waitFor("the unpaid order alone", () -> orderRow(tab, paid.order_sn) == null);
		View row = orderRow(tab, unpaid.order_sn);
		assertEquals("待付款", text(row, R.id.textType));
		assertEquals("取消订单", text(row, R.id.btnCancal));
		row.findViewById(R.id.btnCancal).performClick();
		waitForToast("取消订单成功");
		assertEquals(-1, unpaid.status);
		// After the cancel, no unpaid order is left, so the tab shows its empty view.
		waitFor("an empty tab", () -> tab.findViewById(R.id.includEmpty).getVisibility() == View.VISIBLE);

		tab.findViewById(R.id.btnAll2).performClick(); // 全部
		waitFor("the cancelled order", () -> orderRow(tab, unpaid.order_sn) != null);
		row = orderRow(tab, unpaid.order_sn);
		assertEquals("已取消", text(row, R.id.textType));
		// On a cancelled order the same btnCancal button deletes instead of cancelling.
		row.findViewById(R.id.btnCancal).performClick(); // 删除订单
		waitForToast("订单已删除");
		assertEquals(-2, unpaid.status);
		// The deleted order (status -2) leaves the 全部 list while the paid one stays.
		waitFor("the deleted order gone", () -> orderRow(tab, unpaid.order_sn) == null && orderRow(tab, paid.order_sn) != null);
	}

	@Test
	public void aReusedRowShowsItsOwnOrderAndShareWaitsForTheSettings() {
		signIn();
		// With no share settings in the state, tapping share must toast 暂无分享信息 instead of sharing.
		server.state().share = null; // the share settings not had
		State.Order done = order(1, 3, "L03"), unpaid = order(1, 0, "L01");
		// The unpaid order has no goods, so a row reused from the completed order must drop that
		// order's goods views.
		unpaid.goods.clear();
		TabOrderActivity tab = open(TabOrderActivity.class);
		waitFor("both orders", () -> orderRow(tab, unpaid.order_sn) != null && orderRow(tab, done.order_sn) != null);
		// the completed order's row made again for the first (newest) order, as a scrolled list does
		ListView list = ((PullToRefreshListView) tab.findViewById(R.id.listview1)).getRefreshableView();
		// Calls getView for the first data position, passing the completed order's row as
		// convertView, as a ListView does when recycling. The row must then show the unpaid
		// order's number, no goods, and its btnSure.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), orderRow(tab, done.order_sn), list);
		assertEquals(unpaid.order_sn, text(row, R.id.textNo));
		assertEquals(0, ((ViewGroup) row.findViewById(R.id.llayoutShops)).getChildCount()); // no goods of the other
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnSure).getVisibility());

		orderRow(tab, done.order_sn).findViewById(R.id.btnShare).performClick();
		waitForToast("暂无分享信息");
	}

	@Test
	public void mallOrdersShowLogisticsConfirmReceiptAndPay() {
		signIn();
		State.Order shipped = order(2, 2, "M04"), unpaid = order(2, 0, "M07");
		shipped.courier_code = "shunfeng";
		shipped.courier_no = "SF1002003004";
		TabOrderActivity tab = open(TabOrderActivity.class);
		// The first load is the local list, empty because both orders are mall orders; btnCountry
		// then switches to mall orders.
		waitFor("the first load", () -> tab.findViewById(R.id.includEmpty).getVisibility() == View.VISIBLE);
		tab.findViewById(R.id.btnCountry).performClick();
		waitFor("the mall orders", () -> orderRow(tab, shipped.order_sn) != null && orderRow(tab, unpaid.order_sn) != null);
		tab.findViewById(R.id.btnReceipt).performClick(); // 待收货
		waitFor("the shipped order", () -> orderRow(tab, shipped.order_sn) != null && orderRow(tab, unpaid.order_sn) == null);
		View row = orderRow(tab, shipped.order_sn);
		assertEquals("待收货", text(row, R.id.textType));
		row.findViewById(R.id.btnLook).performClick();
		// Logistics opens an ACTION_VIEW intent whose query carries courier_code as type and
		// courier_no as postid.
		Intent logistics = shadowOf(tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, logistics.getAction());
		assertTrue(logistics.getDataString().endsWith("type=shunfeng&postid=SF1002003004"));
		row.findViewById(R.id.btnSure).performClick(); // 确认收货
		waitForToast("确认成功");
		// Confirming receipt moves the order to status 3, which the 已完成 tab shows below.
		assertEquals(3, shipped.status);

		waitFor("the received order gone from 待收货", () -> orderRow(tab, shipped.order_sn) == null);
		tab.findViewById(R.id.btnFinish).performClick(); // 已完成
		waitFor("the received order", () -> orderRow(tab, shipped.order_sn) != null);
		assertEquals("已完成", text(orderRow(tab, shipped.order_sn), R.id.textType));

		tab.findViewById(R.id.btnPay).performClick(); // 待付款
		waitFor("the unpaid order", () -> orderRow(tab, unpaid.order_sn) != null);
		orderRow(tab, unpaid.order_sn).findViewById(R.id.btnSure).performClick(); // 立即支付
		ShopPayActivity pay = next(tab, ShopPayActivity.class);
		// The pay screen gets the order as a serializable OrderType extra and loads its amount,
		// 399.00元.
		assertEquals(unpaid.order_sn, ((OrderType) pay.getIntent().getSerializableExtra("orderType")).order_sn);
		waitForText(pay, "399.00元");
	}
}
