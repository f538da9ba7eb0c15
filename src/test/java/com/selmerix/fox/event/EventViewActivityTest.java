/*
 * Opens EventViewActivity with an event id and checks its title, goods rows and the goods page a
 * row opens, then refreshes it after the server's event gains a good back.
 */
package com.selmerix.fox.event;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.selmerix.fox.FoxTestCase;
import com.selmerix.fox.server.State;
import com.selmerix.fox.shop.ShopCityViewActivity;

import org.junit.Test;

import java.util.Arrays;

/** An event page: its title, pictures and goods. */
public class EventViewActivityTest extends FoxTestCase {

	@Test
	public void eventGoodsOpenTheirPage() {
		app.setPreference("local.jycs.fox.SELECTTYPE", "1");
		EventViewActivity event = open(EventViewActivity.class, new Intent().putExtra("id", "1").putExtra("title", "涮肉节"));
		waitForText(event, "活动商品");
		assertEquals(Arrays.asList("返回", "涮肉节", "活动商品", "双人涮肉套餐", "￥", "128.00", "已售860", "手切鲜羊肉"),
				texts(event).subList(0, 8));
		tap(event, "手切鲜羊肉");
		assertEquals("L03", next(event, ShopCityViewActivity.class).getIntent().getStringExtra("uuid"));
	}

	@Test
	public void aGoodJoiningALoneOneShowsBesideItOnAPull() {
		app.setPreference("local.jycs.fox.SELECTTYPE", "1");
		State.Event night = server.state().events.get(1);
		// The good is removed before the page opens, so the first load lacks it and only the pull
		// can bring it in.
		night.goods.remove("L14");
		EventViewActivity event = open(EventViewActivity.class, new Intent().putExtra("id", "2"));
		waitForText(event, "牛排双人餐");
		// the good comes back: the row that held the lone one holds both
		night.goods.add("L14");
		pullDown(event);
		waitForText(event, "欢唱3小时");
	}
}
