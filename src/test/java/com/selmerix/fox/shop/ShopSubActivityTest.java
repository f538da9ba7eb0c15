/*
 * Checks the buy-now order forms for local and mall goods by opening them with the extras the
 * goods detail would pass. Each test submits the form and reads the created order from the server
 * state. The mall case first makes the two API calls itself through answer, which turns a callback
 * request into a returned string. The third test checks that picking an address while the mall
 * form is open starts nothing more from the detail screen.
 */
package com.selmerix.fox.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mslibs.api.CallBack;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.order.OrderTestCase;
import com.selmerix.fox.server.State;
import com.selmerix.fox.type.AddressType;
import com.selmerix.fox.type.CheckOrderType2;

import org.junit.Test;

import java.util.function.Consumer;

/** Buy now, local goods and mall goods, from what the goods detail hands on. */
public class ShopSubActivityTest extends OrderTestCase {

	/** The answer of an API call, as a screen's callback gets it. */
	private String answer(Consumer<CallBack> request) {
		// A one-element array lets the anonymous callback hand back the result.
		String[] answer = {null};
		request.accept(new CallBack() {
			@Override
			public void onSuccess(String result) {
				answer[0] = result;
			}
		});
		// Only onSuccess fills the slot, so a call that fails never meets this condition.
		waitFor("the answer", () -> answer[0] != null);
		return answer[0];
	}

	@Test
	public void buysLocalGoodsInASpec() {
		signIn();
		Intent intent = new Intent().putExtra("uuid", "L02").putExtra("spec_sub", "2").putExtra("spec_detail", "麻辣")
				.putExtra("name", "四人涮肉套餐").putExtra("good_price", "248.00").putExtra("num", "1");
		ShopCitySubActivity sub = open(ShopCitySubActivity.class, intent);
		// One plus from 1 gives 2 × 248.00 = 496.00.
		sub.findViewById(R.id.btnPlus).performClick();
		assertEquals("￥496.00", ((TextView) sub.findViewById(R.id.textTotal)).getText().toString());
		((EditText) sub.findViewById(R.id.editDesc)).setText("靠窗的位子");
		sub.findViewById(R.id.btnSub).performClick();
		waitForToast("订单生成成功");

		State.Order order = server.state().orders.get(0);
		// Type 1 with status 0 is an unpaid local order, and it carries no address.
		assertEquals(1, order.type);
		assertEquals(0, order.status);
		assertEquals("496.00", order.pay_price);
		assertEquals("麻辣", order.goods.get(0).spec_detail);
		assertEquals("靠窗的位子", order.remark);
		assertNull(order.address);
		ShopPayActivity pay = next(sub, ShopPayActivity.class);
		assertTrue(texts(pay).contains("四人涮肉套餐"));
		// The pay screen shows the goods name and the unit price of 248.00.
		assertTrue(texts(pay).contains("￥248.00"));
	}

	@Test
	public void buysMallGoodsToAnotherAddressWithAnInvoice() {
		signIn();
		Gson gson = new Gson();
		// what the goods detail does on 立即购买: the default address, then the check
		AddressType home = gson.fromJson(answer(cb -> new Api(cb, app).getDefaultAddress()), AddressType.class);
		// The "2" gives the 99.80 total: 2 × 49.90, M02's price.
		String check = answer(cb -> new Api(cb, app).checkGoodOrder("M02", "", "2", "", home.id));
		ShopCountrySubActivity sub = open(ShopCountrySubActivity.class, new Intent().putExtra("uuid", "M02")
				.putExtra("checkOrderType2", gson.fromJson(check, CheckOrderType2.class)).putExtra("addressType", home));
		assertTrue(texts(sub).contains("收货地址：北京市北京市朝阳区建国路88号"));
		// 99.80 of goods: no courier fee
		assertTrue(texts(sub).contains("0.00元"));
		assertTrue(texts(sub).contains("99.80"));

		// The address-select broadcast swaps in the new address a2 while the form stays open.
		LocalBroadcastManager.getInstance(app).sendBroadcast(
				new Intent("jycs.fox.city.ADDRESS_SELECT").putExtra("addressType", addAddress()));
		waitForText(sub, "收货地址：上海市上海市徐汇区漕溪北路88号");
		// Asks for an invoice of the personal kind; the order's title then reads 个人.
		sub.findViewById(R.id.btnNeed).performClick();
		sub.findViewById(R.id.btnPersonal).performClick();
		((EditText) sub.findViewById(R.id.editName)).setText("小狐");
		((EditText) sub.findViewById(R.id.editDesc2)).setText("请尽快发货");
		sub.findViewById(R.id.btnSub).performClick();
		waitForToast("订单生成成功");

		State.Order order = server.state().orders.get(0);
		assertEquals("a2", order.address.id);
		assertEquals("99.80", order.pay_price);
		assertEquals("个人", order.invoice_title);
		assertEquals("请尽快发货", order.remark);
		ShopPayActivity pay = next(sub, ShopPayActivity.class);
		// The pay screen shows the order number and the 99.80 total.
		assertTrue(texts(pay).contains("订单编号：" + order.order_sn));
		assertTrue(texts(pay).contains("99.80元"));
	}

	@Test
	public void anAddressPickedOnTheOrderFormOpensNoSecondForm() {
		signIn();
		ShopCountryViewActivity view = open(ShopCountryViewActivity.class, new Intent().putExtra("uuid", "M02"));
		waitForText(view, "赣南脐橙");
		// Buy now on the detail checks the order and then starts the mall form.
		view.findViewById(R.id.btnSub).performClick();
		waitForStart(view);
		ShopCountrySubActivity sub = next(view, ShopCountrySubActivity.class);
		LocalBroadcastManager.getInstance(app).sendBroadcast(
				new Intent("jycs.fox.city.ADDRESS_SELECT").putExtra("addressType", addAddress()));
		waitForText(sub, "收货地址：上海市上海市徐汇区漕溪北路88号");
		// After the pick the detail started nothing more, so the form alone handled the broadcast.
		assertNull(shadowOf(view).getNextStartedActivity());
	}
}
