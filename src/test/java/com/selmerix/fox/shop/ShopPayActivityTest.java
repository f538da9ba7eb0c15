/*
 * Covers the pay screen reached by buying 双人涮肉套餐 now. It tests balance payment with the pay
 * password and refusals for a wrong password or a short balance. It also tests WeChat and Alipay
 * coming back unpaid, and a pay-info request the server refuses. payScreen signs in, submits the
 * order form, keeps the created server order and returns the pay screen the form starts. The tests
 * then check that order's status together with the user's balance, records and bought goods.
 */
package com.selmerix.fox.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selmerix.fox.MainActivity;
import com.selmerix.fox.R;
import com.selmerix.fox.order.OrderTestCase;
import com.selmerix.fox.server.State;
import com.selmerix.fox.type.OrderType;
import com.selmerix.fox.wxapi.WXPayEntryActivity;

import org.junit.Test;

/** Paying an order, by balance with the pay password, or through WeChat and Alipay (unpaid). */
public class ShopPayActivityTest extends OrderTestCase {

	/**
	 * Set by payScreen to the first order in the server list; every test calls payScreen before
	 * reading it.
	 */
	private State.Order order;

	/** Buys 双人涮肉套餐 (128.00) now and answers the pay screen that opens. */
	private ShopPayActivity payScreen() {
		signIn();
		ShopCitySubActivity sub = open(ShopCitySubActivity.class, new Intent().putExtra("uuid", "L01")
				.putExtra("name", "双人涮肉套餐").putExtra("good_price", "128.00").putExtra("num", "1"));
		// Submitting creates the order on the server and then starts the pay screen, which next()
		// fetches from the form.
		sub.findViewById(R.id.btnSub).performClick();
		waitForToast("订单生成成功");
		order = server.state().orders.get(0);
		return next(sub, ShopPayActivity.class);
	}

	@Test
	public void paysFromTheBalanceWithThePayPassword() {
		ShopPayActivity pay = payScreen();
		waitForText(pay, "账户余额：￥500.00");
		payByBalance(pay, "123456");
		waitForToast("支付成功");
		// Status 1 marks the order paid.
		assertEquals(1, order.status);
		assertNull(server.query("api/order/getOrderPayInfo")); // the pay password went in the body
		// 500.00 less 128.00 leaves 372.00.
		assertEquals("372.00", user().currency);
		State.Record record = user().records.get(0);
		// A type 2 record of 128.00 whose detail names the goods bought.
		assertEquals(2, record.type);
		assertEquals("128.00", record.value);
		assertEquals("购买双人涮肉套餐", record.detail);
		assertTrue(user().bought.contains("L01"));
		// On success the screen finishes and starts the main screen.
		assertTrue(pay.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordOrAShortBalanceLeavesTheOrderUnpaid() {
		ShopPayActivity pay = payScreen();
		payByBalance(pay, "654321");
		waitForToast("支付密码错误");
		// A wrong password empties the password boxes.
		assertEquals("", ((TextView) pay.findViewById(R.id.editPoint1)).getText().toString());

		user().currency = "100.00"; // spent elsewhere meanwhile
		payByBalance(pay, "123456");
		// The server refuses 128.00 against 100.00: the order stays status 0 and the balance is
		// untouched.
		waitForToast("余额不足");
		assertEquals(0, order.status);
		assertEquals("100.00", user().currency);

		// the order list's 立即支付, now with the short balance known
		OrderType unpaid = new OrderType();
		unpaid.order_sn = order.order_sn;
		unpaid.pay_price = order.pay_price;
		// The reopened screen gets an OrderType holding only the order number and price, with type
		// 1.
		ShopPayActivity again = open(ShopPayActivity.class, new Intent().putExtra("orderType", unpaid).putExtra("type", 1));
		waitForText(again, "账户余额：￥100.00");
		again.findViewById(R.id.btnSub).performClick();
		waitForToast("余额不足，请选择其他支付方式");
		// Knowing the balance of 100.00, the screen refuses at once and never shows the password
		// panel.
		assertEquals(View.GONE, again.findViewById(R.id.includePay).getVisibility());
	}

	@Test
	public void weChatAndAlipayAnswerUnpaid() {
		ShopPayActivity pay = payScreen();
		waitForText(pay, "账户余额：￥500.00");
		pay.findViewById(R.id.llayoutWeixin).performClick();
		pay.findViewById(R.id.btnSub).performClick();
		waitForStart(pay);
		// The WeChat entry screen answers without payment, so the pay screen stays open and the
		// order stays unpaid.
		next(pay, WXPayEntryActivity.class);
		shadowOf(pay.getMainLooper()).idle();
		assertFalse(pay.isFinishing());
		assertEquals(0, order.status);

		pay.findViewById(R.id.llayoutZhifu).performClick();
		pay.findViewById(R.id.btnSub).performClick();
		// Alipay reports the unfinished payment as a failure toast; neither path changes the
		// balance.
		waitForToast("支付失败：支付未完成");
		assertFalse(pay.isFinishing());
		assertEquals(0, order.status);
		assertEquals("500.00", user().currency);
	}

	@Test
	public void aFailedPayInfoRequestIsShownAsAMessage() {
		ShopPayActivity pay = payScreen();
		waitForText(pay, "账户余额：￥500.00");
		order.status = 1; // paid meanwhile, elsewhere
		pay.findViewById(R.id.llayoutWeixin).performClick();
		pay.findViewById(R.id.btnSub).performClick();
		// The server's refusal is shown as a toast, and the loading overlay is hidden again.
		waitForToast("订单不存在或已支付");
		assertEquals(View.GONE, pay.findViewById(R.id.flLoading).getVisibility());
	}
}
