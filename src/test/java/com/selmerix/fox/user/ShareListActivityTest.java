/*
 * Checks the shared-goods list and the two invite screens. Shares and purchases are set up on the
 * server before the list opens, one share through a direct API call. The invite screens are
 * checked through the QR image, the share panel, the clipboard and toasts. The last test puts a
 * plain JSON string where the share data should be, and neither panel opens.
 */
package com.selmerix.fox.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonPrimitive;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.shop.ShopCountryViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The shared goods, and the invite screens: share, copy the link, save the QR code. */
public class ShareListActivityTest extends AccountTestCase {

	@Test
	public void listsTheSharedGoodsWithTheirCommission() {
		signIn();
		// Marks L01 as bought by the user, which changes the label on its row.
		user(MOBILE).bought.add("L01");
		// what a goods detail screen reports once the goods item is shared
		new Api(null, app).addShareNum("M02");
		// The list must not open before the share reaches the server, which then holds three
		// shares.
		waitFor("the share", () -> server.state().shared.size() == 3);
		ShareListActivity list = open(ShareListActivity.class);
		waitForText(list, "赣南脐橙");
		// Each row shows a price, a commission, and either a view or a buy label.
		assertTrue(texts(list).containsAll(Arrays.asList("49.90", "0.00", "双人涮肉套餐", "128.00", "6.00", "查看", "大连即食海参", "20.00", "购买")));

		inRow(list, "大连即食海参", R.id.textType).performClick();
		waitFor("the goods detail", () -> shadowOf(list).peekNextStartedActivity() != null);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(ShopCountryViewActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the goods uuid as a string extra.
		assertEquals("M07", detail.getStringExtra("uuid"));
	}

	private String clip() {
		// Reads the clipboard's text as the copy buttons leave it.
		return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	@Test
	public void theInviteScreensShareCopyTheLinkAndSaveTheQrCode() {
		signIn();
		// The user id stored here is the one the invite link carries as r_uuid.
		app.setPreference("local.jycs.fox.USERID", "u1000");
		ShareActivity share = open(ShareActivity.class);
		// Waits until the QR image has a drawable before tapping.
		waitFor("the QR code", () -> ((ImageView) share.findViewById(R.id.image)).getDrawable() != null);
		tap(share, R.id.btnShare);
		assertEquals(View.VISIBLE, share.findViewById(R.id.includeShare).getVisibility());
		tap(share, R.id.llayoutCopy);
		assertEquals("已复制链接", ShadowToast.getTextOfLatestToast());
		assertTrue(clip().endsWith("/h5/download"));
		tap(share, R.id.btnShare);
		tap(share, R.id.llayoutWeixin);
		// Sharing to WeChat goes through the system chooser.
		Intent sheet = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());

		Share2Activity invite = open(Share2Activity.class);
		assertTrue(texts(invite).contains("享福码：" + MOBILE));
		waitFor("the QR code", () -> ((ImageView) invite.findViewById(R.id.image)).getDrawable() != null);
		tap(invite, R.id.llayoutCopy);
		// The invite link ends with the user id set above.
		assertTrue(clip().endsWith("/h5/recommend?r_uuid=u1000"));
		tap(invite, R.id.llayoutCode);
		assertEquals("二维码已保存到相册", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theInviteScreensOpenNoPanelWhenTheShareDataDoesNotParse() {
		signIn();
		// A JSON string instead of an object as the share data.
		server.state().share = new JsonPrimitive("维护中");
		ShareActivity share = open(ShareActivity.class);
		tap(share, R.id.btnShare);
		assertEquals(View.GONE, share.findViewById(R.id.includeShare).getVisibility());
		Share2Activity invite = open(Share2Activity.class);
		tap(invite, R.id.btnShare);
		assertEquals(View.GONE, invite.findViewById(R.id.includeShare).getVisibility());
	}
}
