/*
 * Drives the local goods list of category 11 (or 22) against the test server. Before each test the
 * device is placed in Beijing by city id and coordinates. The tests walk the area and order
 * filters and the loading of a next page on scroll. They check that no further page is asked for
 * after a short one. They also check that the whole-city default is limited to the located city,
 * and that an area with no goods shows the empty state.
 */
package com.selmerix.fox.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.selmerix.fox.FoxTestCase;
import com.selmerix.fox.R;
import com.selmerix.fox.server.State.Good;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

/** Local goods of a category, by area and order, ten a page. */
public class ShopCityListActivityTest extends FoxTestCase {

	@Before
	public void inBeijing() {
		// Select type "1" with city 110100; the coordinates are written after locate() runs.
		app.setPreference("local.jycs.fox.SELECTTYPE", "1");
		app.setPreference("local.jycs.fox.CITYID", "110100");
		locate();
		app.setPreference("local.jycs.fox.LAT", "39.9042");
		app.setPreference("local.jycs.fox.LNG", "116.4074");
	}

	private ShopCityListActivity openHotpot() {
		// The category id and the title name travel as intent extras; the name shows among the
		// list's texts.
		return open(ShopCityListActivity.class, new Intent().putExtra("category_id", 11).putExtra("name", "火锅"));
	}

	@Test
	public void goodsOfAnAreaInAnOrder() {
		ShopCityListActivity list = openHotpot();
		waitForText(list, "双人涮肉套餐");
		// The first four texts are the search hint, the category name, and the area and order
		// buttons at their defaults.
		assertEquals(Arrays.asList("搜索商品", "火锅", "全城", "智能排序"), texts(list).subList(0, 4));

		tap(list, "全城");
		waitForText(list, "海淀区");
		tap(list, "海淀区");
		waitForText(list, "麻辣牛油锅底");
		tap(list, "智能排序");
		tap(list, "价格最低");
		waitForText(list, "手打虾滑");
		// From index 2 the chosen area and order replace the button labels. Each row then reads
		// name, ￥, price and sold count, and 42.00 before 48.00 shows the ascending price order.
		assertEquals(Arrays.asList("海淀区", "价格最低", "手打虾滑", "￥", "42.00", "已售760", "麻辣牛油锅底", "￥", "48.00"),
				texts(list).subList(2, 11));
		assertFalse(texts(list).contains("双人涮肉套餐"));
	}

	@Test
	public void theNextPageComesAtTheEndAndNoMoreAfterAShortPage() {
		ShopCityListActivity list = openHotpot();
		waitForText(list, "双人涮肉套餐");
		// The first page's row count is the baseline that page 2 must grow.
		int firstPage = rows(list).getCount();
		scrollToEnd(list);
		waitFor("page 2", () -> rows(list).getCount() > firstPage);
		// ten goods join the category after the short page 2: the list does not ask again
		Gson gson = new Gson();
		for (int i = 0; i < 10; i++) {
			// A Gson round trip makes each copy of L12 a separate object; only uuid, category and
			// name change.
			Good good = gson.fromJson(gson.toJson(server.state().good("L12")), Good.class);
			good.uuid = "X" + i;
			good.category_id = 11;
			good.name = "新到商品";
			server.state().goods.add(good);
		}
		// Scrolling for a second must not fetch again after the short page 2, so 新到商品 never
		// appears while the old goods stay.
		keepDoing(1000, () -> scrollToEnd(list));
		assertTrue(texts(list).contains("手打虾滑"));
		assertFalse(texts(list).contains("新到商品"));
	}

	@Test
	public void theWholeCityListsTheLocatedCitysGoodsOnly() {
		// 电影 has goods in Guangzhou alone
		ShopCityListActivity list = open(ShopCityListActivity.class, new Intent().putExtra("category_id", 22).putExtra("name", "电影"));
		// Beijing has no goods in category 22, so the list shows its empty text even though the
		// category has goods elsewhere.
		waitForText(list, "暂无商品");
		assertFalse(texts(list).contains("2D电影票"));
	}

	@Test
	public void anAreaWithoutGoodsShowsTheEmptyState() {
		ShopCityListActivity list = openHotpot();
		waitForText(list, "双人涮肉套餐");
		tap(list, "全城");
		waitForText(list, "东城区");
		tap(list, "东城区");
		waitForText(list, "暂无商品");
		// With no goods the list container is hidden, not just left empty.
		assertEquals(View.GONE, list.findViewById(R.id.llayoutList).getVisibility());
	}
}
