/*
 * Tests the local (type 1, OrderCityViewActivity) and mall (type 2, OrderCountryViewActivity)
 * order details against orders put into the server's state. The statuses seen are 1 paid, 2
 * shipped, 3 received, -2 deleted and -3 refund, and the checks cover the logistics link, refund,
 * receipt, deletion, sharing and failed answers. answer reads FoxServer's private routes map by
 * reflection to save each path's route before replacing it; restoreRoutes puts the saved routes
 * back after every test.
 */
package com.selmerix.fox.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selmerix.fox.R;
import com.selmerix.fox.server.FoxServer;
import com.selmerix.fox.server.State;
import com.selmerix.fox.tab.TabOrderActivity;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The order details, local and mall. */
public class OrderViewActivityTest extends OrderTestCase {

	/** 查看物流 opens the logistics link of the courier and number. */
	private static void assertLogistics(Activity view, String courier, String number) {
		// The link is built from the order's courier code and number and opened as the data of the
		// started intent.
		view.findViewById(R.id.btnLook).performClick();
		assertEquals("http://m.kuaidi100.com/index_all.html?type=" + courier + "&postid=" + number,
				shadowOf(view).getNextStartedActivity().getDataString());
	}

	@Test
	public void shippedLocalOrderShowsItsLogistics() {
		signIn();
		State.Order shipped = order(1, 2, "L03");
		shipped.courier_code = "yuantong";
		shipped.courier_no = "YT2002";
		OrderCityViewActivity view = open(OrderCityViewActivity.class, new Intent().putExtra("order_sn", shipped.order_sn));
		waitForText(view, "待收货");
		assertLogistics(view, "yuantong", "YT2002");
	}

	@Test
	public void localOrderShowsItsCodeAndAsksForARefund() {
		signIn();
		State.Order paid = order(1, 1, "L01");
		TabOrderActivity tab = open(TabOrderActivity.class);
		// The row exists only after the order tab's list has loaded.
		waitFor("the order", () -> orderRow(tab, paid.order_sn) != null);
		orderRow(tab, paid.order_sn).findViewById(R.id.llayoutAll).performClick();
		OrderCityViewActivity view = next(tab, OrderCityViewActivity.class);
		waitForText(view, "待消费");
		assertTrue(texts(view).containsAll(Arrays.asList("老北京铜锅涮肉", "双人涮肉套餐", "合计：￥128.00",
				"订单号：" + paid.order_sn, "13800138000")));
		assertEquals(View.VISIBLE, view.findViewById(R.id.imageCode).getVisibility());
		view.findViewById(R.id.btnSure).performClick(); // 申请退款
		waitForToast("提交成功");
		waitForText(view, "退款中");
		assertEquals(-3, paid.status);
	}

	@Test
	public void mallOrderShowsAddressAndInvoiceThenIsReceivedAndDeleted() {
		signIn();
		State.Order shipped = order(2, 2, "M04");
		shipped.is_invoice = 1;
		shipped.invoice_title = "单位";
		shipped.company_name = "狐狸科技有限公司";
		shipped.remark = "请尽快发货";
		shipped.courier_name = "顺丰速运";
		shipped.courier_code = "shunfeng";
		shipped.courier_no = "SF1001";
		OrderCountryViewActivity view = open(OrderCountryViewActivity.class, new Intent().putExtra("order_sn", shipped.order_sn));
		waitForText(view, "收货地址：北京市北京市朝阳区建国路88号");
		assertTrue(texts(view).containsAll(Arrays.asList("小狐", "烟台大樱桃", "￥128.00", "单位(狐狸科技有限公司)", "请尽快发货",
				"顺丰速运", "SF1001")));
		TextView sure = view.findViewById(R.id.btnSure), cancel = view.findViewById(R.id.btnCancal);
		assertEquals("确认收货", sure.getText().toString());
		assertLogistics(view, "shunfeng", "SF1001");
		sure.performClick();
		waitForToast("确认成功");
		waitFor("删除订单", () -> "删除订单".equals(cancel.getText().toString()));
		// Confirming receipt sets status 3 and turns the cancel button into 删除订单; deleting then
		// sets status -2.
		assertEquals(3, shipped.status);
		cancel.performClick();
		waitForToast("订单已删除");
		assertEquals(-2, shipped.status);
	}

	@Test
	public void deletedOrdersOfferNoActionEvenAfterTheirGoodsOpen() {
		signIn();
		// Both details of deleted orders hide the button row, and opening a goods item from them
		// must not bring it back.
		State.Order local = order(1, -2, "L01"), mall = order(2, -2, "M04");
		OrderCityViewActivity city = open(OrderCityViewActivity.class, new Intent().putExtra("order_sn", local.order_sn));
		waitForText(city, "已删除");
		assertEquals(View.GONE, city.findViewById(R.id.llayoutBtns).getVisibility());
		city.findViewById(R.id.imageGood).performClick();
		waitForStart(city);
		assertEquals(View.GONE, city.findViewById(R.id.llayoutBtns).getVisibility());
		OrderCountryViewActivity country = open(OrderCountryViewActivity.class, new Intent().putExtra("order_sn", mall.order_sn));
		country.findViewById(R.id.imageGood).performClick();
		waitForStart(country);
		assertEquals(View.GONE, country.findViewById(R.id.llayoutBtns).getVisibility());
	}

	@Test
	public void theGoodsOfAnOrderAreCopiedAndShared() {
		signIn();
		State.Order local = order(1, 3, "L01"), mall = order(2, 3, "M04");
		OrderCityViewActivity city = open(OrderCityViewActivity.class, new Intent().putExtra("order_sn", local.order_sn));
		city.findViewById(R.id.btnShare).performClick();
		waitFor("the share panel", () -> city.findViewById(R.id.includeShare).getVisibility() == View.VISIBLE);
		city.findViewById(R.id.llayoutCopy).performClick();
		String clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
		assertTrue(clip, clip.contains("/h5/local_good?good_uuid=L01&r_uuid="));

		// a bought goods item without a first picture is shared without one
		user().bought.add("M04");
		// The first picture is emptied so the share goes out as text with the mall link.
		server.state().good("M04").pics.set(0, "");
		OrderCountryViewActivity country = open(OrderCountryViewActivity.class, new Intent().putExtra("order_sn", mall.order_sn));
		country.findViewById(R.id.btnShare).performClick();
		waitFor("the share panel", () -> country.findViewById(R.id.includeShare).getVisibility() == View.VISIBLE);
		country.findViewById(R.id.llayoutWeixin).performClick();
		Intent send = shadowOf(country).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/h5/mall_good?good_uuid=M04&r_uuid="));
	}

	private final Map<String, FoxServer.Route> routes = new HashMap<String, FoxServer.Route>();

	/** Has the server answer the path so until the test ends (its routes outlive a test). */
	@SuppressWarnings("unchecked")
	private void answer(String path, FoxServer.Route route) throws Exception {
		Field all = FoxServer.class.getDeclaredField("routes");
		all.setAccessible(true);
		// putIfAbsent keeps the route saved first, so replacing one path twice still restores its
		// route from before the test.
		routes.putIfAbsent(path, ((Map<String, FoxServer.Route>) all.get(server)).get(path));
		server.route(path, route);
	}

	@After
	public void restoreRoutes() {
		routes.forEach(server::route);
	}

	@Test
	public void orderDetailsOutliveAFailedOrBrokenAnswer() throws Exception {
		signIn();
		State.Order local = order(1, 3, "L01"), mall = order(2, 3, "M04");
		// The share settings route fails with an error message.
		answer("api/common/share", r -> {
			throw new FoxServer.Fail("网络连接失败");
		});
		// without the share settings a goods item has no link to share: no panel
		OrderCityViewActivity city = open(OrderCityViewActivity.class, new Intent().putExtra("order_sn", local.order_sn));
		city.findViewById(R.id.btnShare).performClick();
		waitFor("the goods", () -> true);
		assertEquals(View.GONE, city.findViewById(R.id.includeShare).getVisibility());

		// a detail that is no order: the page shows, with no action
		answer("api/order/orderDetail", r -> "订单");
		OrderCountryViewActivity country = open(OrderCountryViewActivity.class, new Intent().putExtra("order_sn", mall.order_sn));
		// The page still shows its scroll view but hides the action buttons.
		assertEquals(View.VISIBLE, country.findViewById(R.id.mScrollView).getVisibility());
		assertEquals(View.GONE, country.findViewById(R.id.llayoutBtns).getVisibility());
	}
}
