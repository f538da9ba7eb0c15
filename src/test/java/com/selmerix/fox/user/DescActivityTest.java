/*
 * Walks the recommender flows through their screens: joining with a recommender's code, which
 * leads on to the auth form; asking a recommender to send his code; and a recommender's list and
 * renewal. The number 13600136000 serves as a known recommender, and the server resolves it to
 * user u1001. The number 13900139000 is refused both as a recommender and as a code. After each
 * action, the tests check what the server recorded: recommend requests, auth payments and the
 * user's flag.
 */
package com.selmerix.fox.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.selmerix.fox.R;
import com.selmerix.fox.wxapi.WXPayEntryActivity;

import org.junit.Test;

import java.util.Arrays;

/** Join the recommenders with a recommender's code, or ask one for it; the recommended users; the renewal. */
public class DescActivityTest extends AccountTestCase {

	@Test
	public void joinsWithARecommendersCode() {
		signIn();
		DescActivity desc = open(DescActivity.class);
		// Waits until the auth state has arrived before tapping, so the tap acts on a loaded
		// response.
		waitFor("the auth state", () -> desc.userResponse != null);
		tap(desc, R.id.btnSub);
		assertEquals(View.VISIBLE, desc.findViewById(R.id.includeTip).getVisibility());
		tap(desc, R.id.btnCancal);
		AddJianActivity code = next(desc, AddJianActivity.class);
		waitFor("the auth state", () -> code.userResponse != null);
		// The typed number resolves to user u1001, and that uuid is passed on to the auth form as
		// r_uuid.
		type(code, R.id.editDesc, "13600136000");
		tap(code, R.id.btnSub);
		waitFor("the auth form", () -> shadowOf(code).peekNextStartedActivity() != null);
		AuthActivity auth = next(code, AuthActivity.class);
		assertEquals("u1001", auth.getIntent().getStringExtra("r_uuid"));
	}

	@Test
	public void asksARecommenderForHisCodeAndChecksCodesAndNumbers() {
		signIn();
		AddJian2Activity ask = open(AddJian2Activity.class);
		// Ten digits are refused with a toast as an invalid mobile number.
		type(ask, R.id.editDesc, "1360013600");
		tap(ask, R.id.btnSub);
		waitForToast("请输入正确的手机号");
		// A well-formed number that belongs to no recommender is refused.
		type(ask, R.id.editDesc, "13900139000");
		tap(ask, R.id.btnSub);
		waitForToast("该手机号还不是荐客");
		type(ask, R.id.editDesc, "13600136000");
		tap(ask, R.id.btnSub);
		waitForToast("发送成功");
		assertTrue(ask.isFinishing());
		// The sent request is stored under the number that was typed.
		assertEquals("13600136000", server.state().recommendRequests.get(0).tel);

		AddJianActivity code = open(AddJianActivity.class);
		type(code, R.id.editDesc, MOBILE);
		tap(code, R.id.btnSub);
		// The user's own number is refused as a code.
		waitForToast("不能填写自己的享福码");
		type(code, R.id.editDesc, "13900139000");
		tap(code, R.id.btnSub);
		waitForToast("享福码不存在");
	}

	@Test
	public void aRecommenderSeesWhoJoinedAndRenewsWhenHisTermRunsOut() {
		signIn("13600136000");
		JianListActivity list = open(JianListActivity.class);
		waitForText(list, "阿狸");
		assertTrue(texts(list).containsAll(Arrays.asList("368.00", "36.80")));

		signIn("13500135000");
		// Opened directly with the name and number the list passes; the code shown is that number.
		JianDateActivity date = open(JianDateActivity.class, new Intent().putExtra("name", "阿狸").putExtra("tel", "13500135000"));
		assertTrue(texts(date).contains("享福码：13500135000"));
		tap(date, R.id.btnSignin);
		AuthPayActivity pay = next(date, AuthPayActivity.class);
		waitForText(pay, "￥99.00");
		tap(pay, R.id.btnSub);
		waitFor("WeChat", () -> shadowOf(pay).peekNextStartedActivity() != null);
		next(pay, WXPayEntryActivity.class);
		// The payment was created as a renewal.
		assertTrue(server.state().authPayments.get(0).renew);
		// WeChat answered unpaid: still the pay screen
		assertNull(shadowOf(pay).peekNextStartedActivity());
		// WeChat answered unpaid, so the user's flag stays at 3.
		assertEquals(3, user("13500135000").flag);
	}
}
