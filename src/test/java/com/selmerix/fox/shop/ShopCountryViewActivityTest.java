/*
 * Tests the mall goods detail screen, each test opening it with a goods uuid extra. It covers
 * picking a spec into the cart and collecting while signed out. It also covers a uuid the server
 * lacks, banner pictures after a sign-in reload, and sharing a bought goods item whose first
 * picture is blank. The last test picks a spec after the address list was left without a pick.
 * Results are read from the server state or from the intents the screen starts.
 */
package com.selmerix.fox.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.selmerix.fox.FoxTestCase;
import com.selmerix.fox.R;
import com.selmerix.fox.server.State.CartLine;
import com.selmerix.fox.user.AddressListActivity;
import com.selmerix.fox.user.UserSigninActivity;

import org.junit.Test;

import java.util.Arrays;

/** A mall goods item: spec and cart; signing in first; a goods item that is gone. */
public class ShopCountryViewActivityTest extends FoxTestCase {

	@Test
	public void aSpecGoesToTheCart() {
		signIn();
		ShopCountryViewActivity view = open(ShopCountryViewActivity.class, new Intent().putExtra("uuid", "M01"));
		waitForText(view, "阿克苏冰糖心苹果");
		// M01's default spec 5斤装 at 39.90, its sold count and its origin come from the server's
		// goods data.
		assertTrue(texts(view).containsAll(Arrays.asList("39.90", "已售3200", "新疆 阿克苏", "5斤装")));
		tap(view, "加入购物车");
		// Picking 10斤装 swaps in its price of 69.90.
		tap(view, "10斤装");
		assertTrue(texts(view).containsAll(Arrays.asList("69.90", "￥69.90", "10斤装")));
		view.findViewById(R.id.btnAdd2).performClick();
		waitForText(view, "已加入购物车");
		CartLine line = server.state().user(MOBILE).cart.get(0);
		// Spec id "12" is 10斤装, while the cart test uses "11" for 5斤装; a single add leaves
		// quantity 1.
		assertEquals(Arrays.asList("M01", "12", 1), Arrays.asList(line.good_uuid, line.spec_ids, line.good_num));
	}

	@Test
	public void collectingAsksToSignInFirst() {
		ShopCountryViewActivity view = open(ShopCountryViewActivity.class, new Intent().putExtra("uuid", "M02"));
		waitForText(view, "赣南脐橙");
		tap(view, "收藏");
		// Signed out, collect opens the sign-in screen instead, passing type 1 in its intent.
		assertEquals(1, next(view, UserSigninActivity.class).getIntent().getIntExtra("type", 0));
	}

	@Test
	public void aGoodsItemThatIsGoneIsShownWithARetry() {
		// M99 is not among the server's goods, so the page shows the error text with a retry
		// button.
		ShopCountryViewActivity view = open(ShopCountryViewActivity.class, new Intent().putExtra("uuid", "M99"));
		waitForText(view, "商品不存在或已下架");
		assertTrue(texts(view).containsAll(Arrays.asList("连接失败", "重试")));
	}

	@Test
	public void aReloadShowsEachPictureOnce() {
		signIn();
		ShopCountryViewActivity view = open(ShopCountryViewActivity.class, new Intent().putExtra("uuid", "M02"));
		waitForText(view, "赣南脐橙");
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("jycs.fox.city.USERSIGNIN"));
		waitFor("the reload", () -> true);
		// M02 shows one picture after the reload, not a doubled set.
		assertEquals(1, ((ViewPager) view.bannerHome.getChildAt(0)).getAdapter().getCount());
	}

	@Test
	public void aBoughtGoodsItemWithABlankPictureIsShared() {
		signIn();
		// M02 is marked bought and its first picture blanked; the share must still send the mall
		// goods link.
		server.state().user(MOBILE).bought.add("M02");
		server.state().good("M02").pics.set(0, "");
		ShopCountryViewActivity view = open(ShopCountryViewActivity.class, new Intent().putExtra("uuid", "M02"));
		waitForText(view, "赣南脐橙");
		view.findViewById(R.id.ImageShare).performClick();
		tap(view, "微信");
		Intent send = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/h5/mall_good?good_uuid=M02&r_uuid="));
	}

	@Test
	public void aSpecPickedAfterLeavingTheAddressListUnpickedIsThePickedOne() {
		signIn();
		server.state().user(MOBILE).addresses.clear();
		ShopCountryViewActivity view = open(ShopCountryViewActivity.class, new Intent().putExtra("uuid", "M01"));
		waitForText(view, "阿克苏冰糖心苹果");
		// With no address, buy now shows a toast and opens the address list; the test never
		// returns a pick from it.
		view.findViewById(R.id.btnSub).performClick();
		waitForToast("请先选择收货地址");
		assertEquals(AddressListActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
		tap(view, "加入购物车");
		tap(view, "10斤装");
		assertTrue(texts(view).containsAll(Arrays.asList("￥69.90", "10斤装")));
		// The spec id field holds "12" after the pick, so a later buy would use 10斤装.
		assertEquals("12", ((TextView) view.findViewById(R.id.textSpecid)).getText().toString());
	}
}
