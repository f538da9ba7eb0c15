/*
 * Drives the balance screen against the test server. Records and money fields are written straight
 * into the server's user state, and then the balance screen and the lists it opens read them back.
 * The record helper builds each record from how many records the user already holds, so records
 * must be added before a screen loads them. The last test opens the balance screen while signed
 * out and signs in only before tapping retry.
 */
package com.selmerix.fox.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.selmerix.fox.R;
import com.selmerix.fox.server.State;

import org.junit.Test;

import java.util.Arrays;

/** The balance, what was earned, and the balance record. */
public class BalanceInfoActivityTest extends AccountTestCase {

	/**
	 * Both the id and the day digit come from the number of records already held: the first record
	 * gets r0 and day 1, the second gets r1 and day 2.
	 */
	private static void record(State.User user, int type, String detail, String value) {
		State.Record record = new State.Record();
		record.id = "r" + user.records.size();
		record.type = type;
		record.detail = detail;
		record.value = value;
		record.created_at = "2026-06-0" + (user.records.size() + 1) + " 12:00:00";
		user.records.add(record);
	}

	@Test
	public void showsTheBalanceTheEarningsAndTheRecord() {
		signIn();
		State.User user = user(MOBILE);
		user.share_money = "12.50";
		user.r_money = "36.80";
		record(user, 1, "分享佣金", "12.50");
		record(user, 2, "购买双人涮肉套餐", "128.00");
		BalanceInfoActivity balance = open(BalanceInfoActivity.class);
		waitForText(balance, "￥500.00");
		// The earnings line is the sum of the two money fields: 12.50 + 36.80 = 49.30.
		assertTrue(texts(balance).contains("￥49.30"));

		tap(balance, R.id.llayoutBalance);
		BalanceListActivity list = next(balance, BalanceListActivity.class);
		waitForText(list, "购买双人涮肉套餐");
		// the newest first: the purchase out, the commission in
		assertTrue(texts(list).containsAll(Arrays.asList("500.00", "-128.00", "+12.50")));
		// A purchase record (type 2) shows with a minus sign, so its plus form must not appear.
		assertFalse(texts(list).contains("+128.00"));
	}

	@Test
	public void twelveRecordsShowOnceAtTheEnd() {
		signIn();
		for (int i = 0; i < 12; i++) {
			record(user(MOBILE), 1, "分享佣金", "1.00");
		}
		// Passes the expected row count, twelve, to the shared end-of-list check.
		scrollToEndHolds(open(BalanceListActivity.class), 12);
	}

	@Test
	public void theRecordOpensWithoutTheBalanceAndARetryLoadsIt() {
		// not signed in: the balance does not load
		BalanceInfoActivity balance = open(BalanceInfoActivity.class);
		// No balance has loaded, so tapping withdraw starts no screen.
		tap(balance, R.id.btnSub);
		assertNull(shadowOf(balance).getNextStartedActivity());
		// The record link works even though the balance never loaded.
		tap(balance, R.id.llrecord);
		assertEquals(UserWithdarListActivity.class.getName(), shadowOf(balance).getNextStartedActivity().getComponent().getClassName());
		signIn();
		tap(balance, "重试");
		waitForText(balance, "￥500.00");
		// After the retry, the loading overlay is hidden again.
		assertEquals(View.GONE, balance.findViewById(R.id.flLoading).getVisibility());
	}
}
