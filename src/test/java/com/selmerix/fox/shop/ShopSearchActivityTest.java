/*
 * Runs searches for the local side (select type "1") and the mall side ("2"). Hits open the local
 * or mall goods page with their uuid, and a miss shows recommended goods. An empty second page
 * keeps the first page on screen, and a blank keyword is refused. The search helper sets the
 * select type before opening the screen, then types the keyword and taps search.
 */
package com.selmerix.fox.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.selmerix.fox.FoxTestCase;
import com.selmerix.fox.R;

import org.junit.Test;

import java.util.Arrays;

/** Searching goods; nothing found shows recommended goods instead. */
public class ShopSearchActivityTest extends FoxTestCase {

	private ShopSearchActivity search(String type, String keyword) {
		app.setPreference("local.jycs.fox.SELECTTYPE", type);
		ShopSearchActivity search = open(ShopSearchActivity.class);
		((EditText) search.findViewById(R.id.editSearch)).setText(keyword);
		tap(search, "搜索");
		return search;
	}

	@Test
	public void foundGoodsOpenTheirPage() {
		ShopSearchActivity search = search("1", "蜀香");
		waitForText(search, "麻辣牛油锅底");
		// From index 2: the first hit's name, ￥, price and sold count, then the next hit's name.
		assertEquals(Arrays.asList("麻辣牛油锅底", "￥", "48.00", "已售530", "鸳鸯锅双人餐"), texts(search).subList(2, 7));
		tap(search, "鸳鸯锅双人餐");
		// The tapped hit opens the local goods page with uuid L08.
		assertEquals("L08", next(search, ShopCityViewActivity.class).getIntent().getStringExtra("uuid"));
	}

	@Test
	public void nothingFoundShowsRecommendedGoods() {
		ShopSearchActivity search = search("2", "榴莲");
		waitForText(search, "没有找到相关商品");
		assertTrue(texts(search).containsAll(Arrays.asList("为你推荐", "阿克苏冰糖心苹果", "赣南脐橙")));
		tap(search, "赣南脐橙");
		// A recommended goods item opens the mall goods page with its uuid, M02.
		assertEquals("M02", next(search, ShopCountryViewActivity.class).getIntent().getStringExtra("uuid"));
	}

	@Test
	public void anEmptyNextPageKeepsTheGoodsFound() {
		// ten goods of the two hotpot shops hold "锅": a full page, then an empty one
		server.state().goods.remove(server.state().good("L11"));
		ShopSearchActivity search = search("1", "锅");
		waitForText(search, "双人涮肉套餐");
		keepDoing(1000, () -> scrollToEnd(search));
		// After the empty page the list stays visible instead of turning into the empty state.
		assertEquals(View.VISIBLE, search.findViewById(R.id.llayoutList).getVisibility());
	}

	@Test
	public void anEmptySearchIsNotSent() {
		// Spaces alone count as empty, so a toast asks for input.
		search("1", "  ");
		waitForToast("请输入搜索内容");
	}
}
