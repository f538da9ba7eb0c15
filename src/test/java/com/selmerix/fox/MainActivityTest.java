/*
 * Drives MainActivity under Robolectric: the five tab labels and tab switching by local
 * broadcasts, a stored pushed message that opens the message list once, and the share panel opened
 * by share broadcasts. broadcast sends through LocalBroadcastManager and idles the main looper so
 * receivers have run before the next check. answer runs one Api call and blocks until its
 * onSuccess result arrives. shareShop uses answer twice, for the goods detail and the share
 * settings, and turns both into the extras of a SHARE_SHOP intent.
 */
package com.selmerix.fox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mslibs.api.CallBack;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.tab.TabCartActivity;
import com.selmerix.fox.tab.TabHomeActivity;
import com.selmerix.fox.tab.TabOrderActivity;
import com.selmerix.fox.type.ShareType;
import com.selmerix.fox.type.ShopCityViewType;
import com.selmerix.fox.user.MsgLIstActivity;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Start and tabs, the share panel. */
public class MainActivityTest extends FoxTestCase {

	/** The screen the current tab shows. */
	private static String currentScreen(MainActivity main) {
		// currentTab gives the intent of the tab now shown; its component's class name is compared
		// with the tab screen classes.
		return currentTab(main).getComponent().getClassName();
	}

	/** Sends a local broadcast as a screen does, and lets it arrive. */
	private void broadcast(Intent intent) {
		LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
		// Without idling the main looper the broadcast would still be queued and the tab would not
		// yet have changed.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fiveTabsSwitchedByBroadcasts() {
		// A stored type of "1" lets the start go straight to the tabs; without it MainActivity
		// finishes and starts the type chooser, as SelectTypeActivityTest shows.
		app.setPreference("local.jycs.fox.SELECTTYPE", "1");
		MainActivity main = open(MainActivity.class);
		List<String> labels = new ArrayList<String>();
		for (String tag : new String[] {"home", "sort", "order", "cart", "my"}) {
			View tab = Shadow.<ShadowTabSpec>extract(shadowOf(main.getTabHost()).getSpecByTag(tag)).getIndicatorAsView();
			labels.add(((TextView) tab.findViewById(R.id.flTabLabel)).getText().toString());
		}
		assertEquals("[首页, 分类, 订单, 购物车, 个人中心]", labels.toString());
		assertEquals(TabHomeActivity.class.getName(), currentScreen(main));

		// The order cart, order, home makes every broadcast move to a different tab than the one
		// shown, so each check proves a switch.
		broadcast(new Intent("jycs.fox.city.CART_GO"));
		assertEquals(TabCartActivity.class.getName(), currentScreen(main));
		broadcast(new Intent("jycs.fox.city.ORDER_GO"));
		assertEquals(TabOrderActivity.class.getName(), currentScreen(main));
		broadcast(new Intent("jycs.fox.city.HOME_GO"));
		assertEquals(TabHomeActivity.class.getName(), currentScreen(main));
	}

	@Test
	public void pendingPushedMessageOpensTheMessageListOnce() {
		app.setPreference("local.jycs.fox.SELECTTYPE", "1");
		app.setPreference("msg", "{\"title\":\"系统消息\"}");
		MainActivity main = open(MainActivity.class);
		next(main, MsgLIstActivity.class);
		// The start removes the stored message, which is why the second start below opens no
		// screen.
		assertNull(app.getPreference("msg"));
		MainActivity again = open(MainActivity.class);
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	/** The data of an API call's answer. */
	private String answer(Consumer<Api> call) {
		// A one-element array lets the anonymous callback write the result, since captured locals
		// must be effectively final.
		String[] data = {null};
		call.accept(new Api(new CallBack() {
			@Override
			public void onSuccess(String result) {
				data[0] = result;
			}
		}, app));
		// Returns only after onSuccess has stored a non-null result.
		waitFor("the answer", () -> data[0] != null);
		return data[0];
	}

	/** What the order list sends for a goods item (SHARE_SHOP), with its detail and the share texts. */
	private Intent shareShop(String uuid) {
		// Both answers are turned into ShareType and ShopCityViewType with Gson before going into
		// the extras.
		String detail = answer(api -> api.goodDetail(uuid, "", ""));
		String share = answer(api -> api.share());
		return new Intent("jycs.fox.city.SHARE_SHOP")
				.putExtra("url", "http://127.0.0.1/h5/local_good?good_uuid=" + uuid)
				.putExtra("shareType", new Gson().fromJson(share, ShareType.class))
				.putExtra("shopViewType", new Gson().fromJson(detail, ShopCityViewType.class))
				.putExtra("type", 1);
	}

	@Test
	public void sharePanelSharesAGoodsItemAndCountsItOnce() {
		signIn();
		app.setPreference("local.jycs.fox.SELECTTYPE", "1");
		MainActivity main = open(MainActivity.class);
		broadcast(shareShop("L01"));
		View panel = main.findViewById(R.id.includeShare);
		assertEquals(View.VISIBLE, panel.getVisibility());

		main.findViewById(R.id.llayoutWeixin).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT; its text carries the goods link
		// with the uuid.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("good_uuid=L01"));
		// The server counts the share after the click, so the test waits for share_num to reach 1.
		waitFor("the share counted", () -> server.state().good("L01").share_num == 1);

		main.findViewById(R.id.llayoutFriend).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
		// Letting half a second pass gives a second count time to reach the server; share_num
		// still being 1 shows that sharing again is not counted.
		keepDoing(500, () -> { });
		assertEquals(1, server.state().good("L01").share_num);
	}

	@Test
	public void boughtGoodsAreSharedWithTheirMarkedPicture() {
		signIn();
		server.state().user(MOBILE).bought.add("L03");
		app.setPreference("local.jycs.fox.SELECTTYPE", "1");
		MainActivity main = open(MainActivity.class);
		broadcast(shareShop("L03"));
		// The marked picture is made once the goods picture has loaded; till then its address is shared.
		waitFor("the marked picture shared", () -> {
			main.findViewById(R.id.llayoutQQ).performClick();
			Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			return "image/*".equals(send.getType());
		});
	}

	@Test
	public void copyLinkAndSaveQrCode() {
		app.setPreference("local.jycs.fox.SELECTTYPE", "1");
		MainActivity main = open(MainActivity.class);
		Intent share = new Intent("jycs.fox.city.Share").putExtra("url", "http://127.0.0.1/h5/shop_recommend?r_uuid=u1")
				.putExtra("shareType", new ShareType());
		broadcast(share);
		main.findViewById(R.id.llayoutCopy).performClick();
		waitForToast("已复制链接");
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://127.0.0.1/h5/shop_recommend?r_uuid=u1", clipboard.getText().toString());
		// Copying closes the panel, so the same broadcast is sent again before saving the QR code.
		assertEquals(View.GONE, main.findViewById(R.id.includeShare).getVisibility());

		broadcast(share);
		main.findViewById(R.id.llayoutCode).performClick();
		waitForToast("二维码已保存到相册");
	}
}
