/*
 * Tests of the Alipay account list and the add screen, BankAlipayActivity, against the server
 * state's alipays, which hold one account shown as SEED_ACCOUNT at first. Adding needs the SMS
 * code the server sends to MOBILE, read back with server.smsCode. Deleting is a click on a row's
 * llayout and then btnSure on the confirm view.
 */
package com.selmerix.fox.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.selmerix.fox.R;
import com.selmerix.fox.server.State;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The Alipay accounts: list, add one with the SMS code, delete one. */
public class AliListActivityTest extends AccountTestCase {

	/**
	 * A row shows the account and the name joined by two tabs.
	 */
	private static final String SEED_ACCOUNT = "xiaohu@example.com\t\t小狐";

	@Test
	public void addsAnAccountWithTheSmsCodeAndDeletesOne() {
		signIn();
		AliListActivity list = open(AliListActivity.class);
		waitForText(list, SEED_ACCOUNT);
		tap(list, R.id.llayoutAlipay);
		BankAlipayActivity add = next(list, BankAlipayActivity.class);
		// editnum takes the name and editname the account, as the empty-field toasts in
		// addingChecksTheFieldsAndTheCode show.
		type(add, R.id.editnum, "小狐");
		type(add, R.id.editname, "13800138000");
		tap(add, R.id.textGetcode);
		waitForToast("验证码已发送，请注意查收");
		type(add, R.id.editCode, server.smsCode(MOBILE));
		tap(add, R.id.btnSub);
		waitForToast("添加成功");
		assertEquals(2, server.state().alipays.size());

		// back on the list, which loads again as it comes to the front
		list = open(AliListActivity.class);
		waitForText(list, "13800138000\t\t小狐");
		inRow(list, SEED_ACCOUNT, R.id.llayout).performClick();
		tap(list, R.id.btnSure);
		waitForToast("删除成功！");
		State.AliPay left = server.state().alipays.get(0);
		assertEquals("13800138000", left.ali_account);
		assertEquals("小狐", left.ali_name);
	}

	@Test
	public void theListLoadedAgainOnAnAddedAccountDeletesToo() {
		signIn();
		AliListActivity list = open(AliListActivity.class);
		waitForText(list, SEED_ACCOUNT);
		// The ALI_ADD broadcast makes the list load again; the test checks that the reloaded rows
		// still delete.
		list.sendBroadcast(new Intent("jycs.fox.city.ALI_ADD"));
		waitForText(list, SEED_ACCOUNT);
		inRow(list, SEED_ACCOUNT, R.id.llayout).performClick();
		tap(list, R.id.btnSure);
		waitForToast("删除成功！");
	}

	@Test
	public void elevenAccountsShowOnceAtTheEnd() {
		signIn();
		for (int i = 0; i < 10; i++) {
			State.AliPay account = new State.AliPay();
			// Ids p2 to p11 keep the added accounts distinct from one another.
			account.id = "p" + (i + 2);
			account.user = user(MOBILE).uuid;
			account.ali_name = "小狐";
			account.ali_account = "fox" + i + "@example.com";
			server.state().alipays.add(account);
		}
		AliListActivity list = open(AliListActivity.class);
		// the accounts and the list's footer row
		scrollToEndHolds(list, 12);
	}

	@Test
	public void addingChecksTheFieldsAndTheCode() {
		signIn();
		BankAlipayActivity add = open(BankAlipayActivity.class);
		tap(add, R.id.btnSub);
		assertEquals("请填写帐号", ShadowToast.getTextOfLatestToast());
		type(add, R.id.editname, "13800138000");
		tap(add, R.id.btnSub);
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		type(add, R.id.editnum, "小狐");
		tap(add, R.id.btnSub);
		assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
		type(add, R.id.editCode, "000000");
		tap(add, R.id.btnSub);
		// A wrong code is rejected by the server, so the accounts stay at one.
		waitForToast("验证码错误");
		assertEquals(1, server.state().alipays.size());
	}
}
