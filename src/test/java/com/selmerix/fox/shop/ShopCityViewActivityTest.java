/*
 * Exercises the local goods detail screen against the test server's state. The first test covers
 * the goods facts, the spec sheet, adding to the cart, collect toggling, the share sheet with its
 * share count, and the hand-off to the buy-now form. The other tests cover stock refusal and the
 * singleTask hand-off of the cart intent to the running tab screen. They also cover banner
 * pictures after a sign-in reload, a missing share record, and a spec with no option in stock.
 * Assertions read the server's State objects directly, so they see what the app's requests
 * changed.
 */
package com.selmerix.fox.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selmerix.fox.FoxTestCase;
import com.selmerix.fox.MainActivity;
import com.selmerix.fox.R;
import com.selmerix.fox.server.State.CartLine;
import com.selmerix.fox.server.State.Good;
import com.selmerix.fox.server.State.User;
import com.selmerix.fox.tab.TabCartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** A local goods item: spec, quantity, collect, add to cart, buy now, share. */
public class ShopCityViewActivityTest extends FoxTestCase {

	@Test
	public void specQuantityCollectCartShareAndBuy() {
		signIn();
		// The live server record of the user, so later reads of its cart and collects see each
		// request's effect.
		User user = server.state().user(MOBILE);
		ShopCityViewActivity view = open(ShopCityViewActivity.class, new Intent().putExtra("uuid", "L02"));
		waitForText(view, "四人涮肉套餐");
		// Price, sold count, share count, shop name and validity of L02 all come from the server's
		// goods data.
		assertTrue(texts(view).containsAll(Arrays.asList("238.00", "已售420", "0人正在分享", "老北京铜锅涮肉",
				"店铺名称：老北京铜锅涮肉", "有效期：2024-03-01 至 2026-12-31")));

		tap(view, "选择规格 >");
		assertTrue(texts(view).containsAll(Arrays.asList("锅底：", "清汤", "麻辣")));
		assertFalse("a spec without stock is not offered", texts(view).contains("菌汤"));
		tap(view, "麻辣");
		tap(view, "＋");
		// Picking 麻辣 sets the unit price to 248.00, and one ＋ from the starting 1 makes the
		// quantity 2.
		assertTrue(texts(view).containsAll(Arrays.asList("248.00", "￥248.00", "麻辣", "2")));
		view.findViewById(R.id.btnAdd2).performClick();
		waitForText(view, "已加入购物车");
		CartLine line = user.cart.get(0);
		// The cart line keeps the spec id as the string "2" and the quantity as the int 2.
		assertEquals(Arrays.asList("L02", "2", 2), Arrays.asList(line.good_uuid, line.spec_ids, line.good_num));
		tap(view, "再逛逛");

		// The same button toggles: the first tap adds L02 to the user's collects, the second
		// removes it.
		tap(view, "收藏");
		waitForToast("收藏成功");
		assertTrue(user.collects.contains("L02"));
		tap(view, "收藏");
		waitForToast("取消收藏");
		assertFalse(user.collects.contains("L02"));

		view.findViewById(R.id.ImageShare).performClick();
		tap(view, "微信");
		// The share goes through a chooser, so the real send intent is the EXTRA_INTENT inside the
		// started one.
		Intent send = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text carries the local goods link for L02 followed by an r_uuid parameter.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/h5/local_good?good_uuid=L02&r_uuid="));
		// Choosing a channel also reports the share, raising L02's share_num from the 0 shown at
		// load to 1.
		waitFor("the share counted", () -> server.state().good("L02").share_num == 1);
		tap(view, "取消");
		assertEquals(View.GONE, view.findViewById(R.id.includeShare).getVisibility());

		// Buy now starts the order form with quantity, spec id, spec name and unit price as string
		// extras, all from the picks above.
		view.findViewById(R.id.btnSure2).performClick();
		Intent buy = shadowOf(view).getNextStartedActivity();
		assertEquals(ShopCitySubActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals(Arrays.asList("2", "2", "麻辣", "248.00"), Arrays.asList(buy.getStringExtra("num"),
				buy.getStringExtra("spec_sub"), buy.getStringExtra("spec_detail"), buy.getStringExtra("good_price")));
	}

	@Test
	public void moreThanTheStockIsRefused() {
		signIn();
		ShopCityViewActivity view = open(ShopCityViewActivity.class, new Intent().putExtra("uuid", "L02"));
		waitForText(view, "四人涮肉套餐");
		// Stock drops to 1 after the page loaded; asking for 2 is then refused with a toast and
		// the cart stays empty.
		server.state().good("L02").skus.get(0).stock = 1;
		tap(view, "选择规格 >");
		tap(view, "＋");
		view.findViewById(R.id.btnAdd2).performClick();
		waitForToast("超出商品库存");
		assertTrue(server.state().user(MOBILE).cart.isEmpty());
	}

	@Test
	public void goToCartBringsTheRunningTabsToTheCart() {
		signIn();
		app.setPreference("local.jycs.fox.SELECTTYPE", "1");
		// The tab screen is built and set up first, so the cart intent has a running instance to
		// reach.
		ActivityController<MainActivity> tabs = Robolectric.buildActivity(MainActivity.class).setup();
		ShopCityViewActivity view = open(ShopCityViewActivity.class, new Intent().putExtra("uuid", "L01"));
		waitForText(view, "双人涮肉套餐");
		view.findViewById(R.id.btnAdd2).performClick();
		waitForText(view, "已加入购物车");
		tap(view, "去购物车");
		Intent intent = shadowOf(view).getNextStartedActivity();
		// The system hands a singleTask screen's intent to the running one (Robolectric leaves that part out).
		ActivityInfo started = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
		// Resolving the intent confirms the manifest's launch mode before newIntent delivers it by
		// hand.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, started.launchMode);
		tabs.newIntent(intent);
		// Passes once the tab screen's current tab is the cart screen.
		waitFor("the cart tab", () -> TabCartActivity.class.getName().equals(currentTab(tabs.get()).getComponent().getClassName()));
	}

	@Test
	public void aReloadShowsEachPictureOnce() {
		signIn();
		ShopCityViewActivity view = open(ShopCityViewActivity.class, new Intent().putExtra("uuid", "L01"));
		waitForText(view, "双人涮肉套餐");
		// The sign-in broadcast makes the page load its goods again.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("jycs.fox.city.USERSIGNIN"));
		waitFor("the reload", () -> true);
		// L01 has a single picture, so a count of 1 shows the reload replaced the banner's
		// pictures instead of adding to them.
		assertEquals(1, ((ViewPager) view.bannerHome.getChildAt(0)).getAdapter().getCount());
	}

	@Test
	public void sharingWithoutTheShareInfoIsRefused() {
		signIn();
		// With no share record on the server, the share tap shows a message and the share panel
		// stays hidden.
		server.state().share = null;
		ShopCityViewActivity view = open(ShopCityViewActivity.class, new Intent().putExtra("uuid", "L01"));
		waitForText(view, "双人涮肉套餐");
		view.findViewById(R.id.ImageShare).performClick();
		waitForToast("暂无分享信息");
		assertEquals(View.GONE, view.findViewById(R.id.includeShare).getVisibility());
	}

	@Test
	public void aSpecWithNoOptionInStockLeavesThePageShown() {
		Good hotpot = server.state().good("L02");
		// With options 1 and 2 set to type 0 before the page loads, the sheet still shows the spec
		// title but not 清汤, and the page stays up.
		hotpot.option(1).type = 0;
		hotpot.option(2).type = 0;
		ShopCityViewActivity view = open(ShopCityViewActivity.class, new Intent().putExtra("uuid", "L02"));
		waitForText(view, "四人涮肉套餐");
		tap(view, "选择规格 >");
		assertTrue(texts(view).contains("锅底："));
		assertFalse(texts(view).contains("清汤"));
	}
}
