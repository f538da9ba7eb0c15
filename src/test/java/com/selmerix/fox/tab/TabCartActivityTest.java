/*
 * Tests the cart tab and its checkout against the server state. The first test changes quantities
 * by the plus button and by typed entry, then deletes a sold-out line and an edited selection. The
 * second checks out a local line and two mall lines into two orders, paid together from the
 * balance. The third asks for an address when none exists. cart(...) seeds the user's cart with
 * line id, goods uuid, spec id and quantity, and quantity reads a line's count back.
 */
package com.selmerix.fox.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selmerix.fox.R;
import com.selmerix.fox.order.OrderTestCase;
import com.selmerix.fox.server.State;
import com.selmerix.fox.shop.ShopCartSubActivity;
import com.selmerix.fox.shop.ShopPayActivity;
import com.selmerix.fox.type.AddressType;
import com.selmerix.fox.user.AddressListActivity;

import org.junit.Test;

/** The cart tab and its checkout. */
public class TabCartActivityTest extends OrderTestCase {

	/**
	 * Returns 0 when no line has the id, which also covers a deleted line.
	 */
	private int quantity(String cartId) {
		for (State.CartLine line : user().cart) {
			if (line.cart_id.equals(cartId)) {
				return line.good_num;
			}
		}
		return 0;
	}

	@Test
	public void changesQuantitiesAndDeletesLines() {
		signIn();
		cart("c1", "L01", "", 2);
		cart("c2", "M01", "12", 1);
		cart("c3", "L11", "", 1); // sold out
		TabCartActivity cart = open(TabCartActivity.class);
		waitForText(cart, "双人涮肉套餐");
		assertTrue(texts(cart).contains("10斤装"));

		// row finds the row holding the name and the given view; its plus raises c1 from 2 to 3 on
		// the server.
		row(cart, "双人涮肉套餐", R.id.btnPlus).findViewById(R.id.btnPlus).performClick();
		waitFor("3 in the cart", () -> quantity("c1") == 3);
		waitForText(cart, "3");

		// Tapping the number opens an entry dialog, and 4 typed and confirmed sets c2 to 4.
		row(cart, "阿克苏冰糖心苹果", R.id.textNumber).findViewById(R.id.textNumber).performClick();
		((EditText) cart.findViewById(R.id.editNum)).setText("4");
		cart.findViewById(R.id.btnSure2).performClick();
		waitFor("4 in the cart", () -> quantity("c2") == 4);

		View soldOut = row(cart, "手打虾滑", R.id.btnCancal);
		assertTrue(texts(cart).contains("商品已失效"));
		// The sold-out row's delete asks for confirmation; confirming leaves c1 and c2.
		soldOut.findViewById(R.id.btnCancal).performClick();
		cart.findViewById(R.id.btnSure).performClick();
		waitForToast("删除成功");
		assertEquals(2, user().cart.size());
		waitFor("the sold-out line gone", () -> !texts(cart).contains("手打虾滑"));

		cart.getRight().performClick(); // 编辑
		waitForText(cart, "删除");
		// In edit mode, checking c1's row selects its 3 items, and the delete then leaves only c2.
		row(cart, "双人涮肉套餐", R.id.btnAll2).findViewById(R.id.btnAll2).performClick();
		assertTrue(texts(cart).contains("（已选：3）"));
		cart.findViewById(R.id.btnSub).performClick();
		waitFor("one line left", () -> user().cart.size() == 1);
		assertEquals("c2", user().cart.get(0).cart_id);
	}

	@Test
	public void checksOutWithTheDefaultAddressAndAnInvoiceThenPays() {
		signIn();
		user().currency = "1000.00";
		cart("c1", "L02", "2", 2); // 麻辣 248.00
		cart("c2", "M01", "11", 1); // 5斤装 39.90
		cart("c3", "M02", "", 1); // 49.90
		TabCartActivity cart = open(TabCartActivity.class);
		waitForText(cart, "四人涮肉套餐");
		cart.findViewById(R.id.btnSub).performClick();
		waitForToast("请选择商品");
		cart.findViewById(R.id.btnSelect).performClick();
		// Selecting all counts 2 + 1 + 1 = 4 items; 2 × 248.00 + 39.90 + 49.90 = 585.80.
		assertEquals("去结算（4）", ((TextView) cart.findViewById(R.id.btnSub)).getText().toString());
		assertEquals("￥585.80", ((TextView) cart.findViewById(R.id.textTotalMoney)).getText().toString());
		cart.findViewById(R.id.btnSub).performClick();
		waitForStart(cart);

		ShopCartSubActivity sub = next(cart, ShopCartSubActivity.class);
		// The default address a1 is filled in with the name and mobile number.
		assertTrue(texts(sub).contains("北京市北京市朝阳区建国路88号\n小狐 13800138000"));
		// the mall order is under 99.00: 89.80 and a 10.00 courier fee
		assertTrue(texts(sub).contains("99.80"));
		assertTrue(texts(sub).contains("10.00元"));
		// 585.80 plus the 10.00 courier fee gives 595.80.
		assertEquals("595.80", ((TextView) sub.findViewById(R.id.textTotALMoney)).getText().toString());
		sub.findViewById(R.id.btnNeed).performClick();
		sub.findViewById(R.id.btnSub).performClick();
		// An invoice without a title is refused before any order is sent.
		waitForToast("请填写发票抬头");
		sub.findViewById(R.id.btnCompany3).performClick();
		((EditText) sub.findViewById(R.id.editName)).setText("狐狸科技有限公司");
		sub.findViewById(R.id.btnSub).performClick();
		waitForToast("订单生成成功");

		// One order per kind: the local line first, then the mall order holding both mall lines
		// and the fee.
		assertEquals(2, server.state().orders.size());
		State.Order local = server.state().orders.get(0), mall = server.state().orders.get(1);
		assertEquals("496.00", local.pay_price);
		assertEquals("99.80", mall.pay_price);
		assertEquals("单位", mall.invoice_title);
		assertEquals("狐狸科技有限公司", mall.company_name);
		assertEquals("a1", mall.address.id);
		// Checked-out lines leave the cart.
		assertTrue(user().cart.isEmpty());

		ShopPayActivity pay = next(sub, ShopPayActivity.class);
		assertTrue(texts(pay).contains("595.80元"));
		payByBalance(pay, "123456");
		waitForToast("支付成功");
		assertEquals(1, local.status);
		assertEquals(1, mall.status);
		assertNull(server.query("api/order/getBigOrderPayInfo"));
		// One balance payment covers both orders: 1000.00 − 595.80 = 404.20.
		assertEquals("404.20", user().currency);
		assertEquals("595.80", user().records.get(0).value);
		assertTrue(user().bought.contains("M02"));
	}

	@Test
	public void checkoutWithoutAnAddressAsksForOne() {
		signIn();
		user().addresses.clear();
		cart("c1", "M02", "", 1);
		TabCartActivity cart = open(TabCartActivity.class);
		waitForText(cart, "赣南脐橙");
		cart.findViewById(R.id.btnSelect).performClick();
		cart.findViewById(R.id.btnSub).performClick();
		waitForToast("请先选择收货地址");
		Intent list = shadowOf(cart).getNextStartedActivity();
		assertEquals(AddressListActivity.class.getName(), list.getComponent().getClassName());
		// With no address, checkout opens the address list with flag 2.
		assertEquals(2, list.getIntExtra("flag", 0));

		// the user adds an address and picks it on the list
		AddressType picked = addAddress();
		// The cart listens for ADDRESS_SELECT2, not the form's ADDRESS_SELECT, and the pick
		// resumes the checkout.
		LocalBroadcastManager.getInstance(app).sendBroadcast(
				new Intent("jycs.fox.city.ADDRESS_SELECT2").putExtra("addressType", picked));
		waitForStart(cart);
		ShopCartSubActivity sub = next(cart, ShopCartSubActivity.class);
		assertTrue(texts(sub).contains("上海市上海市徐汇区漕溪北路88号\n小狐 13800138000"));
		// The lone mall line is under 99.00, so 49.90 plus the 10.00 courier fee gives 59.90.
		assertEquals("59.90", ((TextView) sub.findViewById(R.id.textTotALMoney)).getText().toString());
	}
}
