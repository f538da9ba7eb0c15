/*
 * Fills the signed-in user's favourites on the server with goods ids, then lists them, opens one
 * and clears them all through the favourites screen. The second test covers paging: after the last
 * page comes back empty, further scrolling must leave the clear button visible.
 */
package com.selmerix.fox.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.selmerix.fox.R;
import com.selmerix.fox.shop.ShopCityViewActivity;
import com.selmerix.fox.type.ShopCityViewType;

import org.junit.Test;

import java.util.Arrays;

/** The favourites: list, open one, clear them all. */
public class FavListActivityTest extends AccountTestCase {

	@Test
	public void opensAFavouriteAndClearsThemAll() {
		signIn();
		// collected on the goods detail screens, the mall goods last
		user(MOBILE).collects.add("L12");
		user(MOBILE).collects.add("M01");
		FavListActivity fav = open(FavListActivity.class);
		waitForText(fav, "牛排双人餐");
		assertTrue(texts(fav).containsAll(Arrays.asList("阿克苏冰糖心苹果", "￥39.90", "￥328.00")));

		// Clicking the whole row opens the goods detail, with the goods passed as a serializable
		// extra.
		inRow(fav, "牛排双人餐", R.id.llayoutAll).performClick();
		waitFor("the goods detail", () -> shadowOf(fav).peekNextStartedActivity() != null);
		Intent detail = shadowOf(fav).getNextStartedActivity();
		assertEquals(ShopCityViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("牛排双人餐", ((ShopCityViewType) detail.getSerializableExtra("shopViewType")).name);

		// The title bar's right button asks for confirmation before clearing.
		fav.getRight().performClick();
		assertTrue(texts(fav).contains("确定要清空收藏的商品吗？"));
		tap(fav, R.id.btnSure);
		waitForToast("清空成功！");
		waitFor("the empty list", () -> fav.findViewById(R.id.includEmpty).getVisibility() == View.VISIBLE);
		// The clear reached the server's favourites as well.
		assertTrue(user(MOBILE).collects.isEmpty());
	}

	@Test
	public void tenFavouritesKeepTheClearButtonAfterTheEmptyNextPage() {
		signIn();
		for (int i = 1; i <= 10; i++) {
			// Builds ids L01 to L10; for example, i = 3 gives "L03".
			user(MOBILE).collects.add(String.format("L%02d", i));
		}
		FavListActivity fav = open(FavListActivity.class);
		waitForText(fav, "川味四人餐");
		// Keeps scrolling to the end, so the next page is requested and comes back empty.
		keepDoing(1000, () -> scrollToEnd(fav));
		assertEquals(View.VISIBLE, fav.getRight().getVisibility());
	}
}
