package com.selmerix.fox.shop;

import android.content.Intent;

import com.selmerix.fox.FoxTestCase;

import org.junit.Test;

import java.util.Arrays;

/** Mall goods of a category, by sales or price, each way. */
public class ShopCountryListActivityTest extends FoxTestCase {

	private ShopCountryListActivity openFruit() {
		app.setPreference("local.jycs.fox.SELECTTYPE", "2");
		return open(ShopCountryListActivity.class, new Intent().putExtra("category_id", 51));
	}

	/** Waits until the list starts with these texts (the first goods' name, price...). */
	private void waitForStart(ShopCountryListActivity list, String... first) {
		waitFor(Arrays.toString(first) + " first", () -> texts(list).subList(4, 4 + first.length).equals(Arrays.asList(first)));
	}

	@Test
	public void priceOrderBothWays() {
		ShopCountryListActivity list = openFruit();
		waitForText(list, "阿克苏冰糖心苹果");
		tap(list, "价格");
		waitForStart(list, "烟台大樱桃", "￥", "128.00");
		tap(list, "价格");
		waitForStart(list, "哈密瓜", "￥", "35.00");
		tap(list, "销量");
		waitForStart(list, "阿克苏冰糖心苹果", "￥", "39.90", "已售3200", "赣南脐橙");
	}

	@Test
	public void aFailedLoadIsShownAsAMessage() throws Exception {
		server.stop();
		try {
			openFruit();
			waitForToast("网络连接失败");
		} finally {
			server.start(port);
		}
	}

	@Test
	public void aFailedPullEndsTheRefreshing() throws Exception {
		ShopCountryListActivity list = openFruit();
		waitForText(list, "阿克苏冰糖心苹果");
		pullDownFailing(list);
	}

	@Test
	public void aGoodJoiningALoneOneShowsBesideIt() {
		app.setPreference("local.jycs.fox.SELECTTYPE", "2");
		ShopCountryListActivity list = open(ShopCountryListActivity.class, new Intent().putExtra("category_id", 62));
		waitForText(list, "明前西湖龙井");
		// a second good joins the category: the row that held the lone one holds both
		server.state().good("M12").category_id = 62;
		tap(list, "价格");
		waitForText(list, "清香型白酒");
	}
}
