/*
 * Edits the profile through its screens and checks what the server stored. The region is picked on
 * three wheels for province, city and area. Each turn touches a row relative to the wheel's centre
 * and waits for the lists that follow. The main looper is idled after the region popup opens and
 * before the first turn. The avatar test writes a generated picture and returns it as the picker's
 * result, then checks the uploaded path.
 */
package com.selmerix.fox.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selmerix.fox.R;
import com.selmerix.fox.server.State;
import com.selmerix.fox.tab.TabMyActivity;
import com.selmerix.fox.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The account page and the profile edit (nick, sex, region on the wheels, avatar). */
public class UserInfoEditActivityTest extends UserTestCase {

	@Test
	public void editTheProfileFromTheMyTab() throws Exception {
		signIn();
		TabMyActivity my = open(TabMyActivity.class);
		waitForText(my, "小狐");
		// The settings button sits inside the list row of the signed-in page.
		tapInList(my, R.id.btnSetting);
		UserAccountActivity account = next(my, UserAccountActivity.class);
		tap(account, R.id.llInfo);
		UserInfoEditActivity edit = next(account, UserInfoEditActivity.class);
		TextView region = (TextView) edit.findViewById(R.id.text_adr);
		// Waits for the profile to load; the region text is the province, city and area names
		// joined together.
		waitFor("the profile's region", () -> "北京市北京市朝阳区".equals(region.getText().toString()));
		assertTrue(edit.findViewById(R.id.btnboy).isSelected());

		type(edit, R.id.edit_name, "大狐");
		tap(edit, R.id.btngirl);
		// the region: the area below on the area wheel
		tap(edit, R.id.text_adr);
		// Runs pending main-thread work so the wheels have a size, because turn places its touch
		// from the wheel's height.
		shadowOf(Looper.getMainLooper()).idle();
		// Moves one row below the current area.
		turn((WheelView) edit.findViewById(R.id.area), 1);
		tap(edit, R.id.btnSure);
		assertEquals("北京市北京市海淀区", region.getText().toString());

		tap(edit, R.id.btnSub);
		waitForToast("修改成功");
		State.User user = server.state().user(MOBILE);
		assertEquals("大狐", user.nick);
		// Choosing girl stores sex as "2".
		assertEquals("2", user.sex);
		assertEquals(110108, user.area_id);
	}

	@Test
	public void aUserWithNoRegionPicksOneOnTheWheels() {
		signIn("13600136000");
		UserInfoEditActivity edit = open(UserInfoEditActivity.class);
		TextView region = (TextView) edit.findViewById(R.id.text_adr);
		tap(edit, R.id.text_adr);
		// Confirming without turning any wheel takes each wheel's first entry.
		tap(edit, R.id.btnSure);
		assertEquals("北京市北京市东城区", region.getText().toString());

		tap(edit, R.id.text_adr);
		shadowOf(Looper.getMainLooper()).idle();
		// Moves the province two rows down, then the city and the area one row each.
		turn((WheelView) edit.findViewById(R.id.pro), 2);
		turn((WheelView) edit.findViewById(R.id.city), 1);
		turn((WheelView) edit.findViewById(R.id.area), 1);
		tap(edit, R.id.btnSure);
		assertEquals("广东省深圳市南山区", region.getText().toString());
		tap(edit, R.id.btnSub);
		waitForToast("修改成功");
		State.User user = server.state().user("13600136000");
		// Checks the three region ids together, in province, city, area order.
		assertEquals(Arrays.asList(440000, 440300, 440305), Arrays.asList(user.province_id, user.city_id, user.area_id));
	}

	@Test
	public void theAvatarIsAPickedPicture() throws Exception {
		signIn();
		UserInfoEditActivity edit = open(UserInfoEditActivity.class);
		waitFor("the profile", () -> edit.findViewById(R.id.mScrollView).getVisibility() == View.VISIBLE);
		tap(edit, R.id.imageUser);
		// The dialog's second item (index 1) opens the picture picker for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, picker.getAction());

		File picture = new File(edit.getCacheDir(), "picked.png");
		// Writes a 40 by 40 PNG into the cache directory, whose file URI is handed back as the
		// picker's result.
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
		shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitForToast("头像保存成功！");
		// The server saved the upload under its avatar media path.
		assertTrue(server.state().user(MOBILE).image.contains("/media/avatar/"));
	}

	/** Taps a view of the my tab's list row (the signed-in page). */
	private static void tapInList(TabMyActivity my, int id) {
		// Searching inside the list view finds the view in its row rather than another view with
		// the same id.
		my.findViewById(R.id.listview).findViewById(id).performClick();
	}
}
