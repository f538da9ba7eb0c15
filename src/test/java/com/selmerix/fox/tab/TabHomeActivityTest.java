/*
 * Robolectric tests of the home tab's feed under the two SELECTTYPE values the tests use: "1" for
 * the located city and "2" for the mall. Each test sets the preference, and a location where one
 * is needed, before the screen opens, because the feed loads as it starts. It then waits for a
 * known text from the server state before asserting on the shown texts. Taps on feed rows check
 * which screen starts and which extra it carries.
 */
package com.selmerix.fox.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.selmerix.fox.FoxTestCase;
import com.selmerix.fox.MainActivity;
import com.selmerix.fox.R;
import com.selmerix.fox.event.EventViewActivity;
import com.selmerix.fox.shop.ShopCityListActivity;
import com.selmerix.fox.shop.ShopCityViewActivity;
import com.selmerix.fox.shop.ShopCountryViewActivity;

import org.junit.Test;

import java.util.Arrays;

/** The home feed of the located city (local) or of the mall. */
public class TabHomeActivityTest extends FoxTestCase {

	@Test
	public void feedOfTheLocatedCityOpensGoodsEventsAndAllGoods() {
		// The preference must be set before open, since the screen reads it while starting.
		app.setPreference("local.jycs.fox.SELECTTYPE", "1");
		locate();
		TabHomeActivity home = openTab(open(MainActivity.class), TabHomeActivity.class);
		waitForText(home, "涮肉节");
		// The first eight texts fix the top order: city name, search box, header entries, then the
		// first hot item's title, currency sign, price and sales.
		assertEquals(Arrays.asList("北京市", "搜索商品", "我的国", "热销推荐", "100元代金券", "￥", "88.00", "已售2100"),
				texts(home).subList(0, 8));
		assertTrue(texts(home).containsAll(Arrays.asList("优惠活动", "京城涮肉低至六折", "新品推荐", "查看全部商品 >")));

		tap(home, "100元代金券");
		// A goods row passes its item's uuid as the "uuid" extra; an event row passes its "id".
		assertEquals("L06", next(home, ShopCityViewActivity.class).getIntent().getStringExtra("uuid"));
		tap(home, "涮肉节");
		assertEquals("1", next(home, EventViewActivity.class).getIntent().getStringExtra("id"));
		tap(home, "查看全部商品 >");
		next(home, ShopCityListActivity.class);
	}

	@Test
	public void aPositionInNoOpenCityEndsTheLoadingWithTheFeed() {
		app.setPreference("local.jycs.fox.SELECTTYPE", "1");
		Location fix = new Location(LocationManager.GPS_PROVIDER); // far from every city: city id 0
		fix.setLatitude(10);
		fix.setLongitude(10);
		// Setting the fix as the shadow LocationManager's last known GPS location lets the screen
		// read it at once, without waiting for a provider update.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		TabHomeActivity home = open(TabHomeActivity.class);
		waitForText(home, "查看全部商品 >");
		// Even with no city found, the loading overlay must end up GONE once the feed shows, and
		// the first text falls back to "选择城市".
		assertEquals(View.GONE, home.findViewById(R.id.flLoading).getVisibility());
		assertEquals("选择城市", texts(home).get(0));
	}

	@Test
	public void mallFeedOpensMallGoods() {
		app.setPreference("local.jycs.fox.SELECTTYPE", "2");
		locate();
		TabHomeActivity home = open(TabHomeActivity.class);
		waitForText(home, "阿克苏冰糖心苹果");
		tap(home, "阿克苏冰糖心苹果");
		assertEquals("M01", next(home, ShopCountryViewActivity.class).getIntent().getStringExtra("uuid"));
	}
}
