/*
 * Tests of the real-name auth form, AuthActivity, and its fee screen, AuthPayActivity. The form
 * needs a name, email, ID number and three pictures; a submit sets the user's flag to 1 on the
 * server and opens the fee screen. WXAPIFactory.paidInTests and PayTask.paidInTests decide whether
 * WeChat and Alipay answer paid. The @After method sets both back to false so a test that sets
 * them cannot affect the next.
 */
package com.selmerix.fox.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.selmerix.fox.R;
import com.selmerix.fox.server.State;
import com.selmerix.fox.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The real-name auth with its ID pictures, and its fee through WeChat or Alipay, which answer unpaid. */
public class AuthActivityTest extends AccountTestCase {

	@After
	public void unpaid() {
		WXAPIFactory.paidInTests = false;
		PayTask.paidInTests = false;
	}

	/** Picks a picture from the gallery for the button's slot, as a person does. */
	private static void upload(AuthActivity auth, int button) throws Exception {
		tap(auth, button);
		// Item 1 of the chooser dialog is the gallery pick.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent picker = shadowOf(auth).getNextStartedActivityForResult().intent;
		// Takes the same start off the plain started list too, so later checks of the next started
		// activity do not see it.
		shadowOf(auth).getNextStartedActivity();
		File picture = new File(auth.getCacheDir(), "id" + button + ".png");
		// Writes a real 40x30 PNG into the cache so the screen can decode the file URI it
		// receives.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		shadowOf(auth).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	private AuthPayActivity payScreen() {
		AuthPayActivity pay = open(AuthPayActivity.class);
		waitForText(pay, "￥99.00");
		return pay;
	}

	@Test
	public void submitsTheAuthThenTheFeeStaysUnpaid() throws Exception {
		signIn();
		// The r_uuid extra reaches the server as the recommender and lands at index 1 of
		// recommends.
		AuthActivity auth = open(AuthActivity.class, new Intent().putExtra("r_uuid", "u1001"));
		type(auth, R.id.editName, "胡小狐");
		type(auth, R.id.editEmail, "xiaohu@example.com");
		type(auth, R.id.editNo, "11010119950505123X");
		int[] buttons = {R.id.btnOne, R.id.btnTwo, R.id.btnThree};
		int[] images = {R.id.image1, R.id.image2, R.id.image3};
		for (int i = 0; i < 3; i++) {
			upload(auth, buttons[i]);
			View image = auth.findViewById(images[i]);
			waitFor("picture " + (i + 1), () -> image.getVisibility() == View.VISIBLE);
		}
		tap(auth, R.id.btnSub);
		waitForToast("提交成功");
		next(auth, AuthPayActivity.class);
		State.User user = user(MOBILE);
		assertEquals(1, user.flag);
		assertEquals("u1001", server.state().recommends.get(1).r_uuid);

		// the fee: WeChat first, then Alipay; both answer unpaid
		AuthPayActivity pay = payScreen();
		tap(pay, R.id.btnSub);
		// With WeChat as the default method, pay starts WXPayEntryActivity.
		waitFor("WeChat", () -> shadowOf(pay).peekNextStartedActivity() != null);
		next(pay, WXPayEntryActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		// An unpaid WeChat answer starts no further screen.
		assertNull(shadowOf(pay).peekNextStartedActivity());
		// llayoutZhifu switches the method to Alipay.
		tap(pay, R.id.llayoutZhifu);
		tap(pay, R.id.btnSub);
		waitForToast("支付失败：支付未完成");
		assertNull(shadowOf(pay).peekNextStartedActivity());
		// Each attempt records one payment on the server, two in all, while the flag stays 1.
		assertEquals(2, server.state().authPayments.size());
		assertEquals(1, user.flag);
	}

	@Test
	public void aPaidFeeOpensTheSuccessScreen() {
		signIn();
		// Flag 1 means the form is already submitted, so only the fee is left.
		user(MOBILE).flag = 1;
		PayTask.paidInTests = true;
		AuthPayActivity pay = payScreen();
		tap(pay, R.id.llayoutZhifu);
		tap(pay, R.id.btnSub);
		waitForToast("支付成功");
		next(pay, UserAuthSuccessActivity.class);
		assertTrue(pay.isFinishing());

		WXAPIFactory.paidInTests = true;
		// A separate controller lets the screen be paused and resumed; after the paid WeChat
		// answer, resuming opens the success screen.
		ActivityController<AuthPayActivity> controller = Robolectric.buildActivity(AuthPayActivity.class,
				new Intent(app, AuthPayActivity.class)).setup();
		AuthPayActivity wx = controller.get();
		waitForText(wx, "￥99.00");
		tap(wx, R.id.btnSub);
		waitFor("WeChat", () -> shadowOf(wx).peekNextStartedActivity() != null);
		next(wx, WXPayEntryActivity.class);
		controller.pause().resume();
		next(wx, UserAuthSuccessActivity.class);
	}

	@Test
	public void theFormAndTheServerCheckTheDetails() {
		signIn();
		AuthActivity auth = open(AuthActivity.class);
		tap(auth, R.id.btnSub);
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		type(auth, R.id.editName, "胡小狐");
		tap(auth, R.id.btnSub);
		assertEquals("请填写邮箱", ShadowToast.getTextOfLatestToast());
		type(auth, R.id.editEmail, "xiaohu@example.com");
		tap(auth, R.id.btnSub);
		assertEquals("请填写身份证号码", ShadowToast.getTextOfLatestToast());
		type(auth, R.id.editNo, "1101011995");
		tap(auth, R.id.btnSub);
		// Ten characters pass the form's empty check, but the server rejects the format.
		waitForToast("身份证号码格式不正确");
		type(auth, R.id.editNo, "11010119950505123X");
		tap(auth, R.id.btnSub);
		waitForToast("请上传身份证照片");
		// Each rejected submit leaves the flag at 0.
		assertEquals(0, user(MOBILE).flag);
	}
}
