/*
 * Tests the one-time choice between city and country shopping. With no stored type the start
 * finishes and opens SelectTypeActivity, which stores "1" for city and starts MainActivity. The
 * home header's right button then flips the stored type to "2" and reloads the home as the country
 * view.
 */
package com.selmerix.fox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.selmerix.fox.tab.TabHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** City or country shopping, chosen once at the first start and switched in the home header. */
public class SelectTypeActivityTest extends FoxTestCase {

	@Test
	public void firstStartChoosesTheTypeAndTheHomeHeaderSwitchesIt() {
		locate();
		MainActivity start = open(MainActivity.class);
		// Without a stored type MainActivity finishes at once instead of showing the tabs.
		assertTrue(start.isFinishing());
		SelectTypeActivity select = next(start, SelectTypeActivity.class);
		select.findViewById(R.id.btnCity).performClick();
		assertEquals("1", app.getPreference("local.jycs.fox.SELECTTYPE"));
		assertTrue(select.isFinishing());
		TabHomeActivity home = openTab(next(select, MainActivity.class), TabHomeActivity.class);
		waitForText(home, "双人涮肉套餐");
		assertTrue(texts(home).containsAll(Arrays.asList("北京市", "我的国")));

		home.findViewById(R.id.btnRight).performClick();
		assertEquals("2", app.getPreference("local.jycs.fox.SELECTTYPE"));
		waitForText(home, "阿克苏冰糖心苹果");
		assertTrue(texts(home).contains("我的城"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.imageLogo).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.llayout).getVisibility());
	}

	@Test
	public void backOnTheFirstStartsChooserLeavesTheApp() {
		// The controller is kept so the start screen can be destroyed, leaving the chooser as the
		// only screen when back is pressed.
		ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
		SelectTypeActivity select = next(start.get(), SelectTypeActivity.class);
		start.destroy();
		select.onBackPressed();
		assertTrue(select.isFinishing());
		assertNull(shadowOf(select).getNextStartedActivity());
		assertNull(app.getPreference("local.jycs.fox.SELECTTYPE"));
	}
}
