/*
 * Walks sign-up through three steps: the number and the agreement, the picture code, then the SMS
 * code and password. A success screen then leads back to sign-in. NEW_MOBILE is a number the
 * server does not know, so a user with it exists only once step three succeeds. Within each step,
 * refusals are checked in a fixed order: differing passwords before a wrong SMS code, and a wrong
 * code before an expired one.
 */
package com.selmerix.fox.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.selmerix.fox.R;
import com.selmerix.fox.utils.Code;

import org.junit.Test;

/** Sign up in three steps, with the agreement, the picture's code and the SMS code. */
public class UserSignupActivityTest extends UserTestCase {
	/**
	 * The unregistered number used to sign up; the last test checks that no user with it exists
	 * after its refusals.
	 */
	private static final String NEW_MOBILE = "13900139000";

	@Test
	public void signUpInThreeStepsThenSignIn() {
		UserSigninActivity signin = open(UserSigninActivity.class);
		tap(signin, R.id.btnsignup);
		UserSignup1Activity step1 = next(signin, UserSignup1Activity.class);

		tap(step1, R.id.textAgreement);
		UserAgreementActivity agreement = next(step1, UserAgreementActivity.class);
		waitFor("the agreement", () -> agreement.findViewById(R.id.mScrollView).getVisibility() == View.VISIBLE);
		WebView page = (WebView) agreement.findViewById(R.id.webview);
		// The agreement is shown as data loaded into a web view.
		assertTrue(shadowOf(page).getLastLoadData().data.contains("狐狸商城用户协议"));

		type(step1, R.id.editPhone, NEW_MOBILE);
		tap(step1, R.id.btnNext);
		UserSignup2Activity step2 = next(step1, UserSignup2Activity.class);
		// the person reads the picture's code
		type(step2, R.id.editPwd, Code.getInstance().getCode().toLowerCase());
		tap(step2, R.id.btnSub);
		UserSignup3Activity step3 = next(step2, UserSignup3Activity.class);

		tap(step3, R.id.textGetcode);
		waitForToast("验证码已发送，请注意查收");
		type(step3, R.id.editCode, server.smsCode(NEW_MOBILE));
		type(step3, R.id.editPwd, "abc123");
		type(step3, R.id.editAgain, "abc123");
		tap(step3, R.id.btnSub);
		waitFor("signed up", step3::isFinishing);
		// The sign-up request carried no query string.
		assertNull(server.query("api/user/signUp"));
		// Success also closes the earlier steps.
		assertTrue(step1.isFinishing() && step2.isFinishing());
		UserSuccessActivity done = next(step3, UserSuccessActivity.class);
		assertTrue(texts(done).contains("登陆账号为：" + NEW_MOBILE));

		// back to sign in, the new account filled in
		tap(done, R.id.btnSignin);
		EditText account = (EditText) signin.findViewById(R.id.editName);
		// Returning from the success screen fills in the sign-in screen's account field.
		waitFor("the account filled in", () -> NEW_MOBILE.equals(account.getText().toString()));
		type(signin, R.id.editPWD, "abc123");
		tap(signin, R.id.btnSignin);
		waitFor("signed in", signin::isFinishing);
		assertEquals(server.state().user(NEW_MOBILE).uuid, app.getPreference("local.jycs.fox.USERID"));
	}

	@Test
	public void stepsOneAndTwoStopAtTheAgreementAndAWrongPictureCode() {
		UserSignup1Activity step1 = open(UserSignup1Activity.class);
		// Seven digits are refused.
		type(step1, R.id.editPhone, "1390013");
		tap(step1, R.id.btnNext);
		waitForToast("请输入手机号!");
		type(step1, R.id.editPhone, NEW_MOBILE);
		// Tapping the agreement box leaves the agreement not accepted, so Next refuses.
		tap(step1, R.id.btnAgree);
		tap(step1, R.id.btnNext);
		waitForToast("同意注册协议才能进行下一步");
		assertNull(shadowOf(step1).getNextStartedActivity());

		UserSignup2Activity step2 = open(UserSignup2Activity.class);
		type(step2, R.id.editPwd, "????");
		tap(step2, R.id.btnSub);
		waitForToast("验证码不正确,请重新输入");
		assertNull(shadowOf(step2).getNextStartedActivity());
	}

	@Test
	public void stepThreeRefusesARegisteredNumberAndWrongOrExpiredSmsCodes() {
		// The number already has an account, so no code is sent.
		UserSignup3Activity registered = open(UserSignup3Activity.class, new android.content.Intent().putExtra("tel", MOBILE));
		tap(registered, R.id.textGetcode);
		waitForToast("该手机号已注册");
		// The get-code button stays enabled, so another try is possible.
		assertTrue(registered.findViewById(R.id.textGetcode).isEnabled());

		UserSignup3Activity step3 = open(UserSignup3Activity.class, new android.content.Intent().putExtra("tel", NEW_MOBILE));
		tap(step3, R.id.textGetcode);
		waitForToast("验证码已发送，请注意查收");
		type(step3, R.id.editPwd, "abc123");
		type(step3, R.id.editAgain, "abc124");
		// Picks a code that surely differs from the server's: if that code is 000000 it types
		// 111111, otherwise 000000.
		type(step3, R.id.editCode, "000000".equals(server.smsCode(NEW_MOBILE)) ? "111111" : "000000");
		tap(step3, R.id.btnSub);
		// The passwords differ, and this is caught before the code is checked.
		waitForToast("请输入相同的密码！");
		type(step3, R.id.editAgain, "abc123");
		tap(step3, R.id.btnSub);
		waitForToast("验证码错误");

		// Sets the code's expiry one millisecond in the past, so even the right code now counts as
		// expired.
		server.state().codes.get(NEW_MOBILE).expires = System.currentTimeMillis() - 1;
		type(step3, R.id.editCode, server.smsCode(NEW_MOBILE));
		tap(step3, R.id.btnSub);
		waitForToast("验证码已过期，请重新获取");
		assertFalse(step3.isFinishing());
		assertNull(server.state().user(NEW_MOBILE));
	}
}
