/*
 * Tests of the categories tab for both SELECTTYPE values. The tab loads top categories and the
 * subcategories of the selected one; tapping a top category replaces the subcategories. Tapping a
 * subcategory starts the list screen of that type with category_id and name extras.
 */
package com.selmerix.fox.tab;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.selmerix.fox.FoxTestCase;
import com.selmerix.fox.shop.ShopCityListActivity;
import com.selmerix.fox.shop.ShopCountryListActivity;

import org.junit.Test;

import java.util.Arrays;

/** The categories tab opens the goods list of a subcategory. */
public class TabSortActivityTest extends FoxTestCase {

	@Test
	public void localCategoriesOpenTheLocalGoodsList() {
		app.setPreference("local.jycs.fox.SELECTTYPE", "1");
		TabSortActivity sort = open(TabSortActivity.class);
		waitForText(sort, "火锅");
		// Before any tap the first top category, 美食, is selected, so its three subcategories
		// follow the search box and the three top names.
		assertEquals(Arrays.asList("搜索商品", "美食", "休闲娱乐", "丽人", "火锅", "西餐", "甜点"), texts(sort));
		tap(sort, "休闲娱乐");
		// subList(4, 6) skips the search box and the three top categories.
		assertEquals(Arrays.asList("KTV", "电影"), texts(sort).subList(4, 6));
		tap(sort, "电影");
		Intent list = next(sort, ShopCityListActivity.class).getIntent();
		// The default of 0 makes a missing extra fail the assertion.
		assertEquals(22, list.getIntExtra("category_id", 0));
		assertEquals("电影", list.getStringExtra("name"));
	}

	@Test
	public void mallCategoriesOpenTheMallGoodsList() {
		app.setPreference("local.jycs.fox.SELECTTYPE", "2");
		TabSortActivity sort = open(TabSortActivity.class);
		waitForText(sort, "水果");
		tap(sort, "海鲜");
		assertEquals(52, next(sort, ShopCountryListActivity.class).getIntent().getIntExtra("category_id", 0));
	}
}
