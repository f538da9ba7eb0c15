/*
 * Tests of the "my" tab for the signed-in MOBILE user of UserTestCase. Each test edits that user's
 * server state before signIn and open, so the tab's first load already sees the change. Shop rows
 * sit in a section that a click on llayoutShops reveals.
 */
package com.selmerix.fox.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonPrimitive;
import com.selmerix.fox.R;
import com.selmerix.fox.server.State;
import com.selmerix.fox.user.UserSigninActivity;
import com.selmerix.fox.user.UserTestCase;

import org.junit.Test;

/** The my tab. */
public class TabMyActivityTest extends UserTestCase {

	@Test
	public void aRecommenderSeesTheProfileMoneyAndRecommendedShops() {
		State.User user = server.state().user(MOBILE);
		// Type 2 with recommend counts and moneys: the tab sums them into one line, 2 + 1 = 3
		// people and 10.50 + 4 = 14.50.
		user.type = 2;
		user.r_num = 2;
		user.r_money = "10.50";
		user.rr_num = 1;
		user.rr_money = "4";
		signIn();
		TabMyActivity my = open(TabMyActivity.class);
		waitForText(my, "小狐");
		View page = my.findViewById(R.id.listview);
		assertTrue(texts(my).contains("500.00"));
		assertTrue(texts(my).contains("3 人/ ¥ 14.50"));

		// The recommended-shop section stays GONE until llayoutShops is clicked; then the shop's
		// name and amounts show.
		assertEquals(View.GONE, page.findViewById(R.id.llayoutShop).getVisibility());
		page.findViewById(R.id.llayoutShops).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.llayoutShop).getVisibility());
		assertTrue(texts(my).contains("老北京铜锅涮肉"));
		assertTrue(texts(my).contains("3260.00"));
		assertTrue(texts(my).contains("163.00"));
	}

	@Test
	public void aLostSignInSendsTheTabToSignIn() {
		signIn();
		// Clearing the server's tokens makes the stored token unknown, so the tab's first request
		// fails; the tab then toasts, opens sign-in and drops the local login.
		server.state().tokens.clear();
		TabMyActivity my = open(TabMyActivity.class);
		waitForToast("登录状态失效，请重新登录");
		next(my, UserSigninActivity.class);
		assertFalse(app.isLogged());
	}

	@Test
	public void aBrokenShareAnswerLeavesTheShopRowsQuiet() {
		server.state().user(MOBILE).type = 2;
		// A cut-off JSON text as the share answer; the test passes if tapping both share rows
		// throws nothing.
		server.state().share = new JsonPrimitive("{\"shop_recommend\":");
		signIn();
		TabMyActivity my = open(TabMyActivity.class);
		waitForText(my, "小狐");
		my.findViewById(R.id.listview).findViewById(R.id.llayoutShops).performClick();
		tap(my, "分享给商家");
		tap(my, "推荐商家入驻");
	}

	@Test
	public void twelveRecommendedShopsMakeOneHeaderAtTheEnd() {
		// Ten more shops recommended by the signed-in user, all for shop S1; after scrolling to
		// the end, the rows left once headers and footers are subtracted number one.
		for (int i = 0; i < 10; i++) {
			State.RecommendShop shop = new State.RecommendShop();
			shop.id = "r" + i;
			shop.r_uuid = server.state().user(MOBILE).uuid;
			shop.s_uuid = "S1";
			shop.sales_money = "100.00";
			shop.money = "5.00";
			server.state().recommendShops.add(shop);
		}
		signIn();
		TabMyActivity my = open(TabMyActivity.class);
		waitForText(my, "小狐");
		scrollToEnd(my);
		waitFor("the list's end", () -> true);
		ListView rows = rows(my);
		assertEquals(1, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
	}
}
