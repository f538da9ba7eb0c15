package com.selmerix.fox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.selmerix.fox.tab.TabHomeActivity;

import org.junit.Test;

import java.util.Arrays;

/** J2: city or country shopping, chosen once at the first start and switched in the home header. */
public class SelectTypeActivityTest extends FoxTestCase {

	@Test
	public void firstStartChoosesTheTypeAndTheHomeHeaderSwitchesIt() {
		locate();
		TabHomeActivity home = openTab(open(MainActivity.class), TabHomeActivity.class);
		SelectTypeActivity select = next(home, SelectTypeActivity.class);
		select.findViewById(R.id.btnCity).performClick();
		assertEquals("1", app.getPreference("local.jycs.fox.SELECTTYPE"));
		assertTrue(select.isFinishing());
		waitForText(home, "双人涮肉套餐");
		assertTrue(texts(home).containsAll(Arrays.asList("北京市", "我的国")));

		home.findViewById(R.id.btnRight).performClick();
		assertEquals("2", app.getPreference("local.jycs.fox.SELECTTYPE"));
		waitForText(home, "阿克苏冰糖心苹果");
		assertTrue(texts(home).contains("我的城"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.imageLogo).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.llayout).getVisibility());
	}
}
