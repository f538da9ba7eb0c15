/*
 * Tests of the address list and its add/edit form, AddressAddActivity, against the signed-in
 * user's addresses in the server state, which hold one default Beijing address at first. The
 * form's area is chosen on three WheelViews (pro, city, area) opened by tapping textAddress and
 * confirmed with btnSure; btnSub saves. Base-class helpers such as addShanghai and address add
 * more addresses before the list opens. The list reloads after each server change, and the tests
 * assert both the shown text and the state's is_default and id fields.
 */
package com.selmerix.fox.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mslibs.api.CallBack;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.server.State;
import com.selmerix.fox.shop.ShopCountrySubActivity;
import com.selmerix.fox.type.AreaType;
import com.selmerix.fox.type.CheckOrderType2;
import com.selmerix.fox.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The addresses: list, add on the area wheels, default, edit, delete, and one picked for an order. */
public class AddressListActivityTest extends AccountTestCase {

	private AddressAddActivity form(AddressListActivity list) {
		AddressAddActivity add = next(list, AddressAddActivity.class);
		// Every caller goes on to tap the form, so the form is returned only once mScrollView is
		// visible.
		waitFor("the area wheels", () -> add.findViewById(R.id.mScrollView).getVisibility() == View.VISIBLE);
		return add;
	}

	@Test
	public void addsAnAddressOnTheWheelsAsTheNewDefault() {
		signIn();
		AddressListActivity list = open(AddressListActivity.class);
		waitForText(list, "北京市北京市朝阳区  建国路88号");
		// the bar under the list (its rows have buttons of the same id)
		list.btnDefault.performClick();
		AddressAddActivity add = form(list);
		type(add, R.id.editName, "大狐");
		type(add, R.id.editTel, "13900139000");
		tap(add, R.id.textAddress);
		// Confirming the wheels without turning them takes the first province, city and area: 北京市
		// 北京市 东城区, area id 110101.
		tap(add, R.id.btnSure);
		type(add, R.id.editAddress, "东长安街1号院");
		tap(add, R.id.btnSub);
		waitForToast("添加成功");
		waitForText(list, "北京市北京市东城区  东长安街1号院");

		List<State.Address> addresses = server.state().user(MOBILE).addresses;
		assertEquals(2, addresses.size());
		// The new address becomes the default and the old one loses that flag.
		assertEquals(0, addresses.get(0).is_default);
		assertEquals(1, addresses.get(1).is_default);
		assertEquals(110101, addresses.get(1).area_id);
	}


	@Test
	public void aCityWithoutAreasOnTheServerStillOpensTheForm() {
		signIn();
		// the first city of the first province, whose areas the server answers 地区信息有误 for
		State.Area city = new State.Area();
		city.id = 110200;
		city.name = "北京新区";
		// Put at index 0 of the first province's children so it is the city the wheels show first;
		// the test passes if the form still opens.
		server.state().pca.get(0).children.add(0, city);
		AddressListActivity list = open(AddressListActivity.class);
		list.btnDefault.performClick();
		form(list);
	}

	@Test
	public void rowsSetTheDefaultEditAndDelete() {
		signIn();
		addShanghai();
		List<State.Address> addresses = server.state().user(MOBILE).addresses;
		AddressListActivity list = open(AddressListActivity.class);
		waitForText(list, "上海市上海市徐汇区  漕溪北路88号");
		inRow(list, "上海市上海市徐汇区  漕溪北路88号", R.id.btnDefault).performClick();
		// Setting another default flips both flags on the server.
		waitFor("the new default", () -> addresses.get(1).is_default == 1);
		assertEquals(0, addresses.get(0).is_default);

		inRow(list, "北京市北京市朝阳区  建国路88号", R.id.llayoutEdit).performClick();
		AddressAddActivity edit = form(list);
		// The edit form fills textAddress from the saved address's names.
		assertEquals("北京市北京市朝阳区", ((TextView) edit.findViewById(R.id.textAddress)).getText().toString());
		type(edit, R.id.editName, "老狐");
		tap(edit, R.id.btnSub);
		waitForToast("修改成功");
		waitForText(list, "老狐  13800138000");
		// Changing only the name keeps the saved area id 110105.
		assertEquals(110105, addresses.get(0).area_id);

		inRow(list, "上海市上海市徐汇区  漕溪北路88号", R.id.llayoutDel).performClick();
		tap(list, R.id.btnSure);
		waitForToast("删除收货地址成功！");
		assertEquals(1, addresses.size());
		// After the Shanghai address is deleted, the one left is the default again.
		assertEquals(1, addresses.get(0).is_default);
	}

	/** The item a wheel of the form shows. */
	private static String shown(WheelView wheel, List<AreaType> items) {
		// getCurrentItem indexes the item list loaded for that same wheel, so the pair must match.
		return items.get(wheel.getCurrentItem()).name;
	}

	@Test
	public void theEditFormOpensOnTheSavedAreaEveryTime() {
		signIn();
		State.Address saved = address(330000, 330100, 330106, "北山街6号院");
		AddressListActivity list = open(AddressListActivity.class);
		AddressAddActivity edit = null;
		// Opening the edit form six times checks that every opening places the wheels on the saved
		// province, city and area.
		for (int i = 0; i < 6; i++) {
			inRow(list, "浙江省杭州市西湖区  北山街6号院", R.id.llayoutEdit).performClick();
			edit = form(list);
			assertEquals("浙江省 杭州市 西湖区", shown(edit.pro, edit.itemsPro) + " " + shown(edit.city, edit.itemsCity)
					+ " " + shown(edit.area, edit.itemsArea));
		}
		tap(edit, R.id.textAddress);
		// Running the main looper's pending work lets the wheels fill before one is turned.
		shadowOf(Looper.getMainLooper()).idle();
		// Turning the area wheel one step back saves area 330102 in place of 330106.
		turn(edit.area, -1);
		tap(edit, R.id.btnSure);
		tap(edit, R.id.btnSub);
		waitForToast("修改成功");
		assertEquals(330102, saved.area_id);
	}

	@Test
	public void anotherProvinceOnTheEditFormTakesItsFirstCityAndArea() {
		signIn();
		State.Address saved = address(330000, 330200, 330203, "中山东路1号院");
		AddressListActivity list = open(AddressListActivity.class);
		inRow(list, "浙江省宁波市海曙区  中山东路1号院", R.id.llayoutEdit).performClick();
		AddressAddActivity edit = form(list);
		tap(edit, R.id.textAddress);
		shadowOf(Looper.getMainLooper()).idle();
		// One step back on the province wheel from 浙江省 lands on 广东省, which resets city and area to
		// its first ones: 440100 and 440104.
		turn(edit.pro, -1);
		tap(edit, R.id.btnSure);
		assertEquals("广东省广州市越秀区", ((TextView) edit.findViewById(R.id.textAddress)).getText().toString());
		tap(edit, R.id.btnSub);
		waitForToast("修改成功");
		assertEquals(Arrays.asList(440000, 440100, 440104), Arrays.asList(saved.province_id, saved.city_id, saved.area_id));
	}

	@Test
	public void anAddressPickedForAnOrderReachesTheOrderScreen() {
		signIn();
		addShanghai();
		// A one-element array lets the anonymous callback store the answer for the wait below.
		String[] check = {null};
		new Api(new CallBack() {
			@Override
			public void onSuccess(String answer) {
				check[0] = answer;
			}
		}, app).checkGoodOrder("M02", "", "1", "", "a1");
		waitFor("the order check", () -> check[0] != null);
		// The order check's answer, parsed as CheckOrderType2, is the extra the order screen needs
		// to open.
		ShopCountrySubActivity sub = open(ShopCountrySubActivity.class, new Intent().putExtra("uuid", "M02")
				.putExtra("checkOrderType2", new Gson().fromJson(check[0], CheckOrderType2.class)));
		tap(sub, R.id.llayoutAddress);
		AddressListActivity list = next(sub, AddressListActivity.class);
		waitForText(list, "上海市上海市徐汇区  漕溪北路88号");
		inRow(list, "上海市上海市徐汇区  漕溪北路88号", R.id.llayoutAddress).performClick();
		// Picking a row opened from an order screen finishes the list and hands the address back,
		// and the order screen then shows it.
		assertTrue(list.isFinishing());
		waitForText(sub, "收货地址：上海市上海市徐汇区漕溪北路88号");
	}

	@Test
	public void elevenAddressesShowOnceAtTheEnd() {
		signIn();
		for (int i = 0; i < 10; i++) {
			// Ten more on top of the first address make eleven.
			addShanghai();
		}
		AddressListActivity list = open(AddressListActivity.class);
		// Eleven rows after scrolling: each address shows once, and none repeats when more pages
		// load.
		scrollToEndHolds(list, 11);
	}

	@Test
	public void theFormChecksItsFields() {
		signIn();
		AddressListActivity list = open(AddressListActivity.class);
		list.btnDefault.performClick();
		AddressAddActivity add = form(list);
		tap(add, R.id.btnSub);
		assertEquals("请输入真实姓名！", ShadowToast.getTextOfLatestToast());
		type(add, R.id.editName, "大狐");
		// Ten digits fail the phone check.
		type(add, R.id.editTel, "1390013900");
		tap(add, R.id.btnSub);
		assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
		type(add, R.id.editTel, "13900139000");
		tap(add, R.id.btnSub);
		assertEquals("请选择区域！", ShadowToast.getTextOfLatestToast());
		tap(add, R.id.textAddress);
		tap(add, R.id.btnSure);
		// "1号院" has three characters, fewer than the required six.
		type(add, R.id.editAddress, "1号院");
		tap(add, R.id.btnSub);
		assertEquals("详细地址6-100位", ShadowToast.getTextOfLatestToast());
		// No rejected submit adds an address.
		assertEquals(1, server.state().user(MOBILE).addresses.size());
	}
}
