/*
 * Withdraws from the balance to an Alipay account through the withdraw screen. Each test waits for
 * the accounts to load; then ask types the amount, fills the six pay-password boxes and confirms.
 * Results are read from the server's user currency, records and encashments. An empty amount, a
 * small amount, an amount above the balance and the case of no account are refused on the screen.
 * A wrong pay password and a balance the server no longer has produce refusal toasts after the
 * confirm.
 */
package com.selmerix.fox.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.selmerix.fox.R;
import com.selmerix.fox.server.State;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Withdraw to an Alipay account with the pay password, and the withdraw record. */
public class UserWithdarActivityTest extends AccountTestCase {

	private UserWithdarActivity withdraw(UserWithdarActivity screen) {
		// Waits until the accounts have loaded, which shows the scroll view, and returns the same
		// screen so calls can be chained.
		waitFor("the accounts", () -> screen.findViewById(R.id.mScrollView).getVisibility() == View.VISIBLE);
		return screen;
	}

	/** The amount, then the pay password in its six boxes. */
	private static void ask(UserWithdarActivity screen, String amount, String password) {
		type(screen, R.id.editMoney, amount);
		tap(screen, R.id.btnSub);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.includePay).getVisibility());
		int[] boxes = {R.id.editPoint1, R.id.editPoint2, R.id.editPoint3, R.id.editPoint4, R.id.editPoint5, R.id.editPoint6};
		for (int i = 0; i < 6; i++) {
			// Puts one character in each box, so the password needs at least six characters or
			// substring throws.
			type(screen, boxes[i], password.substring(i, i + 1));
		}
		// Confirms the password, then the final confirmation.
		tap(screen, R.id.btnPaySure);
		tap(screen, R.id.btnSure2);
	}

	@Test
	public void withdrawsFromTheBalanceAndShowsItInTheRecord() {
		signIn();
		BalanceInfoActivity balance = open(BalanceInfoActivity.class);
		waitForText(balance, "￥500.00");
		tap(balance, R.id.btnSub);
		UserWithdarActivity screen = withdraw(next(balance, UserWithdarActivity.class));
		assertTrue(texts(screen).contains("xiaohu@example.com\t\t小狐"));
		ask(screen, "120", "123456");
		waitForToast("操作成功,请等待审核");
		assertTrue(screen.isFinishing());
		State.User user = user(MOBILE);
		// 500.00 − 120 leaves 380.00 on the server.
		assertEquals("380.00", user.currency);
		assertNull(server.query("api/user/encashment"));
		// The withdrawal is the user's first record, its amount written with two decimals.
		assertEquals("120.00", user.records.get(0).value);
		assertEquals("xiaohu@example.com", server.state().encashments.get(0).ali_account);

		tap(balance, R.id.llrecord);
		UserWithdarListActivity record = next(balance, UserWithdarListActivity.class);
		waitForText(record, "-120.00");
		assertTrue(texts(record).contains("审核中"));
	}

	@Test
	public void theAccountPickedOnTheAlipayListIsTheOneWithdrawnTo() {
		signIn();
		State.AliPay second = new State.AliPay();
		second.id = "p2";
		second.user = user(MOBILE).uuid;
		second.ali_name = "小狐";
		second.ali_account = "13800138000";
		server.state().alipays.add(second);
		// Built by hand with the money extra the balance screen passes, and kept as a controller
		// for the pause and resume below.
		ActivityController<UserWithdarActivity> controller = Robolectric.buildActivity(UserWithdarActivity.class,
				new Intent(app, UserWithdarActivity.class).putExtra("money", "500.00")).setup();
		UserWithdarActivity screen = withdraw(controller.get());
		tap(screen, R.id.btnAdd);
		AliListActivity list = next(screen, AliListActivity.class);
		waitForText(list, "13800138000\t\t小狐");
		// Clicking the row picks that account and closes the list.
		inRow(list, "13800138000\t\t小狐", R.id.llayout).performClick();
		assertTrue(list.isFinishing());
		// back on the withdraw screen, which loads the accounts again
		controller.pause().resume();
		// Waits until the picked account's select mark is on.
		waitFor("the picked account", () -> inRow(screen, "13800138000\t\t小狐", R.id.btnSelect).isSelected());
		ask(screen, "50", "123456");
		waitForToast("操作成功,请等待审核");
		assertEquals("13800138000", server.state().encashments.get(0).ali_account);
	}

	@Test
	public void refusesASmallOrTooLargeAmountAndAWrongPayPassword() {
		signIn();
		UserWithdarActivity screen = withdraw(open(UserWithdarActivity.class,
				new Intent().putExtra("money", "500.00")));
		tap(screen, R.id.btnSub);
		assertEquals("请填写提现金额", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.editMoney, "3");
		tap(screen, R.id.btnSub);
		// An amount of 3 shows the tip instead of the pay panel, and btnSure22 closes it.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.includeTip).getVisibility());
		tap(screen, R.id.btnSure22);
		type(screen, R.id.editMoney, "500.01");
		tap(screen, R.id.btnSub);
		// 500.01 is one cent above the 500.00 passed in.
		assertEquals("填写的金额不能大于当前账户余额", ShadowToast.getTextOfLatestToast());

		ask(screen, "100", "654321");
		waitForToast("支付密码错误");
		// A wrong pay password clears the boxes.
		assertEquals("", ((EditText) screen.findViewById(R.id.editPoint1)).getText().toString());
		// the balance went down since the screen was opened
		user(MOBILE).currency = "80.00";
		// The screen still holds 500.00, so 100 passes its own check, and the server refuses
		// because 80.00 is less than 100.
		ask(screen, "100", "123456");
		waitForToast("余额不足");
		assertEquals("80.00", user(MOBILE).currency);
		// A refused withdrawal stores no encashment.
		assertTrue(server.state().encashments.isEmpty());
	}

	@Test
	public void asksForAnAccountWhenThereIsNone() {
		signIn();
		// Leaves the server with no Alipay accounts.
		server.state().alipays.clear();
		UserWithdarActivity screen = withdraw(open(UserWithdarActivity.class,
				new Intent().putExtra("money", "500.00")));
		type(screen, R.id.editMoney, "100");
		tap(screen, R.id.btnSub);
		assertEquals("请选择或添加支付宝账号", ShadowToast.getTextOfLatestToast());
		// The pay panel never opens without an account.
		assertEquals(View.GONE, screen.findViewById(R.id.includePay).getVisibility());
	}
}
