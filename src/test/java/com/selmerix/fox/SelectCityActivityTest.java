/*
 * Tests choosing a city from a located position. The home header shows the located city and opens
 * SelectCityActivity; its list holds the located city, the hot cities and the open cities under
 * letters. The letter side bar jumps the list, the search narrows it, and a chosen city is stored
 * and reloads the home.
 */
package com.selmerix.fox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.selmerix.fox.tab.TabHomeActivity;
import com.selmerix.fox.widget.SideBar;

import org.junit.Test;

import java.util.Arrays;

/** Choosing a city: the located one, the hot ones, the open ones by letter. */
public class SelectCityActivityTest extends FoxTestCase {

	@Test
	public void aCityChosenFromTheLettersFeedsTheHome() {
		app.setPreference("local.jycs.fox.SELECTTYPE", "1");
		locate();
		TabHomeActivity home = openTab(open(MainActivity.class), TabHomeActivity.class);
		waitForText(home, "北京市");
		tap(home, "北京市");
		SelectCityActivity select = next(home, SelectCityActivity.class);
		waitForText(select, "当前城市：北京市");
		assertEquals(Arrays.asList("选择城市", "搜索", "定位城市", "当前城市：北京市", "热门城市", "北京市", "上海市", "广州市", "B", "北京市"),
				texts(select).subList(1, 11));

		SideBar sideBar = (SideBar) select.findViewById(R.id.sidrbar);
		// The touch lands in the middle of the slot 7.5 slot heights above the bottom edge, that
		// is the eighth letter counted from the end, which the check expects to be S.
		float y = (SideBar.LETTERS.length - 7.5f) * sideBar.getHeight() / SideBar.LETTERS.length;
		long now = SystemClock.uptimeMillis();
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		assertEquals("S", ((TextView) select.findViewById(R.id.dialog)).getText().toString());
		waitForText(select, "深圳市");

		tap(select, "上海市");
		assertTrue(select.isFinishing());
		// Picking a city finishes the chooser and stores its id under CITYID; the home then shows
		// another goods list, without the earlier 双人涮肉套餐.
		assertEquals("310100", app.getPreference("local.jycs.fox.CITYID"));
		waitForText(home, "牛排双人餐");
		assertTrue(texts(home).contains("上海市"));
		assertFalse(texts(home).contains("双人涮肉套餐"));
	}

	@Test
	public void theSearchNarrowsTheOpenCities() {
		locate();
		SelectCityActivity select = open(SelectCityActivity.class);
		EditText box = (EditText) select.findViewById(R.id.editSearch);
		box.setText("杭州");
		tap(select, "搜索");
		waitFor("the search", () -> !texts(select).contains("北京市"));
		assertEquals(Arrays.asList("H", "杭州市"), texts(select).subList(3, texts(select).size()));
		box.setText("成都");
		tap(select, "搜索");
		waitForToast("您搜索的城市暂未开通");
	}

	@Test
	public void aCityNotOpenIsShownAsSuch() {
		// A location is set directly instead of through locate(), placing the device in a city
		// that is not open.
		Location ningbo = new Location(LocationManager.GPS_PROVIDER);
		ningbo.setLatitude(29.87);
		ningbo.setLongitude(121.54);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, ningbo);
		SelectCityActivity select = open(SelectCityActivity.class);
		waitForText(select, "宁波市（暂未开通）");
	}
}
