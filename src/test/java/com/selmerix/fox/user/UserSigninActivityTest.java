/*
 * Signs in from the my tab and checks the stored preferences and the tab's profile. The tab is
 * built through an ActivityController so it can be paused and resumed, as when the person comes
 * back from sign-in, and it must then show the profile. The second test checks the refusals in
 * order: empty account, blank password, wrong password.
 */
package com.selmerix.fox.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selmerix.fox.R;
import com.selmerix.fox.tab.TabMyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Sign in. */
public class UserSigninActivityTest extends UserTestCase {

	@Test
	public void signInFromTheMyTab() {
		// Kept as a controller for the pause and resume below.
		ActivityController<TabMyActivity> tab = Robolectric.buildActivity(TabMyActivity.class).setup();
		TabMyActivity my = tab.get();
		assertTrue(texts(my).contains("登录 / 注册"));

		tap(my, R.id.btnLogin);
		UserSigninActivity signin = next(my, UserSigninActivity.class);
		type(signin, R.id.editName, MOBILE);
		type(signin, R.id.editPWD, PASSWORD);
		tap(signin, R.id.btnSignin);
		waitFor("signed in", signin::isFinishing);
		assertNull(server.query("api/user/signIn")); // the password went in the body, not the URL
		// Sign-in stores the user's id and phone number as preferences.
		assertEquals("u1000", app.getPreference("local.jycs.fox.USERID"));
		assertEquals(MOBILE, app.getPreference("local.jycs.fox.phone"));

		// back on the tab: the profile instead of the sign-in button
		tab.pause().resume();
		waitForText(my, "享福码:" + MOBILE);
		assertTrue(texts(my).contains("小狐"));
		assertFalse(texts(my).contains("登录 / 注册"));
	}

	@Test
	public void signInRefusesEmptyFieldsAndAWrongPassword() {
		UserSigninActivity signin = open(UserSigninActivity.class);
		tap(signin, R.id.btnSignin);
		waitForToast("账号不能为空！");
		type(signin, R.id.editName, MOBILE);
		// A password of spaces only counts as empty.
		type(signin, R.id.editPWD, "   ");
		tap(signin, R.id.btnSignin);
		waitForToast("密码不能为空！");

		type(signin, R.id.editPWD, "654321");
		tap(signin, R.id.btnSignin);
		waitForToast("账号或密码错误");
		assertFalse(signin.isFinishing());
		// A refused sign-in stores no token.
		assertNull(app.getPreference("local.jycs.fox.token"));
	}
}
