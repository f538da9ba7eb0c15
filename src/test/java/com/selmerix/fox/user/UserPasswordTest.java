/*
 * Covers three password flows through their screens: the three-step reset from sign-in, the login
 * password change and the pay password set, both from the account page. Picture codes come from
 * the Code singleton and SMS codes from the test server, so each test types what a person would
 * read. After each success the test checks the password the server stored and that the request
 * carried no query string. The last test clears the server's tokens while a screen is open and
 * checks that the screen sends the person back to sign in.
 */
package com.selmerix.fox.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selmerix.fox.R;
import com.selmerix.fox.utils.Code;

import org.junit.Test;

/** The forgotten password, the change of password and the pay password. */
public class UserPasswordTest extends UserTestCase {

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() {
		UserSigninActivity signin = open(UserSigninActivity.class);
		tap(signin, R.id.btnfotget);
		UserForgetPwdActivity step1 = next(signin, UserForgetPwdActivity.class);
		type(step1, R.id.editPhone, MOBILE);
		// Types the picture code exactly as Code generated it.
		type(step1, R.id.editPwd, Code.getInstance().getCode());
		tap(step1, R.id.btnSub);
		UserForgetPwd2Activity step2 = next(step1, UserForgetPwd2Activity.class);

		tap(step2, R.id.textGetcode);
		waitForToast("验证码已发送，请注意查收");
		// Types the SMS code the server sent to the number.
		type(step2, R.id.editPwd, server.smsCode(MOBILE));
		tap(step2, R.id.btnSub);
		UserForgetPwd3Activity step3 = next(step2, UserForgetPwd3Activity.class);
		type(step3, R.id.editPwd, "newpass1");
		type(step3, R.id.editAgain, "newpass1");
		tap(step3, R.id.btnSub);
		waitForToast("重置成功");
		// A successful reset closes all three steps.
		waitFor("all steps closed", () -> step1.isFinishing() && step2.isFinishing() && step3.isFinishing());
		assertEquals("newpass1", server.state().user(MOBILE).password);
		// The reset request carried no query string, so the new password was not in the URL.
		assertNull(server.query("api/user/resetPwd"));
	}

	@Test
	public void resetRefusesAWrongPictureCodeAWrongSmsCodeAndAnUnknownNumber() {
		UserForgetPwdActivity step1 = open(UserForgetPwdActivity.class);
		type(step1, R.id.editPhone, MOBILE);
		// A code of question marks does not match the picture code.
		type(step1, R.id.editPwd, "????");
		tap(step1, R.id.btnSub);
		waitForToast("验证码不正确,请重新输入");

		// Step two opened directly with a number that has no account.
		UserForgetPwd2Activity unknown = open(UserForgetPwd2Activity.class, new Intent().putExtra("tel", "13700137000"));
		tap(unknown, R.id.textGetcode);
		waitForToast("该手机号未注册");

		UserForgetPwd3Activity step3 = open(UserForgetPwd3Activity.class,
				new Intent().putExtra("tel", MOBILE).putExtra("code", "000000"));
		type(step3, R.id.editPwd, "newpass1");
		type(step3, R.id.editAgain, "newpass1");
		tap(step3, R.id.btnSub);
		waitForToast("验证码错误");
		assertFalse(step3.isFinishing());
		// The stored password is still the seeded one.
		assertEquals(PASSWORD, server.state().user(MOBILE).password);
	}

	@Test
	public void changePasswordFromTheAccountPage() {
		signIn();
		UserAccountActivity account = open(UserAccountActivity.class);
		tap(account, R.id.llPwd);
		UserUpdatePwdActivity change = next(account, UserUpdatePwdActivity.class);
		// Five characters are refused with a toast before anything else is checked.
		type(change, R.id.editPwd, "12345");
		tap(change, R.id.btnResetpwd);
		waitForToast("登录密码位数大于6位");

		tap(change, R.id.textGetcode);
		waitForToast("验证码已发送，请注意查收");
		type(change, R.id.editPwd, "changed1");
		type(change, R.id.editPwdAgain, "changed1");
		// Valid matching passwords with a wrong SMS code are refused.
		type(change, R.id.editCode, "x");
		tap(change, R.id.btnResetpwd);
		waitForToast("验证码错误");

		type(change, R.id.editCode, server.smsCode(MOBILE));
		tap(change, R.id.btnResetpwd);
		waitForToast("密码修改成功");
		assertTrue(change.isFinishing());
		assertEquals("changed1", server.state().user(MOBILE).password);
		assertNull(server.query("api/user/updatePwd"));
	}

	@Test
	public void payPasswordFromTheAccountPage() {
		signIn();
		UserAccountActivity account = open(UserAccountActivity.class);
		tap(account, R.id.rlPay);
		UserSetpaypwdActivity pay = next(account, UserSetpaypwdActivity.class);
		// Five digits are refused, because the pay password needs six.
		type(pay, R.id.editPwd, "65432");
		tap(pay, R.id.btnSub);
		waitForToast("请填写6位平台交易密码！");

		tap(pay, R.id.textGetcode);
		waitForToast("验证码已发送，请注意查收");
		type(pay, R.id.editPwd, "654321");
		type(pay, R.id.editPwdAgain, "654321");
		type(pay, R.id.editCode, server.smsCode(MOBILE));
		tap(pay, R.id.btnSub);
		waitForToast("支付密码修改成功！");
		assertTrue(pay.isFinishing());
		assertEquals("654321", server.state().user(MOBILE).pay_pwd);
		assertNull(server.query("api/user/updatePayPwd"));
	}

	@Test
	public void aLostSignInSendsThePayPasswordScreenToSignIn() {
		signIn();
		UserSetpaypwdActivity pay = open(UserSetpaypwdActivity.class);
		// The server forgets every token, so the screen's next request is no longer signed in.
		server.state().tokens.clear();
		type(pay, R.id.editPwd, "654321");
		type(pay, R.id.editPwdAgain, "654321");
		type(pay, R.id.editCode, "123456");
		tap(pay, R.id.btnSub);
		waitForToast("登录状态失效，请重新登录");
		next(pay, UserSigninActivity.class);
		// The app is signed out when it sends the person to sign in.
		assertFalse(app.isLogged());
	}
}
