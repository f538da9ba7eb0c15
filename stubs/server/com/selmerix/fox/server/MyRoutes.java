/*
 * Part of the stand-in for the shop's API server: the "my" pages — the sign-up agreement, the
 * province/city/area lists, the shops the user recommended, the user's system messages, the app's
 * version and the push binding of a device.
 */
package com.selmerix.fox.server;

import com.selmerix.fox.server.FoxServer.Fail;
import com.selmerix.fox.server.FoxServer.Request;
import com.selmerix.fox.server.State.Area;
import com.selmerix.fox.server.State.Message;
import com.selmerix.fox.server.State.PushBinding;
import com.selmerix.fox.server.State.RecommendShop;
import com.selmerix.fox.server.State.User;

import java.util.ArrayList;
import java.util.List;

import static com.selmerix.fox.server.FoxServer.map;

public class MyRoutes {
	private final FoxServer server;

	MyRoutes(FoxServer server) {
		this.server = server;
		server.route("api/user/xieyi", r -> server.state.agreement);
		server.route("api/common/getPCA", this::pca);
		server.route("api/user/myRecommendShopList", this::recommendShops);
		server.route("api/user/getSystemMessageList", this::messages);
		server.route("api/common/version", r -> server.state.version);
		server.route("api/common/updatePush", this::updatePush);
	}

	/** The provinces (fid 0), or the cities or areas of the area fid (type.AreaType); an area without children has none. */
	private Object pca(Request r) throws Fail {
		List<Area> areas = server.state.pca;
		if (r.num("fid", 0) != 0) {
			Area parent = server.state.area(r.num("fid", 0));
			if (parent == null) {
				throw new Fail("地区信息有误");
			}
			areas = parent.children;
		}
		List<Object> answer = new ArrayList<Object>();
		for (Area area : areas) {
			answer.add(map("id", area.id + "", "name", area.name, "zipcode", area.zipcode));
		}
		return answer;
	}

	/** The shops that joined through the user's recommendation, with their sales and the user's rebate (type.ReShopType). */
	private Object recommendShops(Request r) throws Fail {
		User user = UserRoutes.signedIn(server.state, r);
		List<Object> shops = new ArrayList<Object>();
		for (RecommendShop shop : server.state.recommendShops) {
			if (shop.r_uuid.equals(user.uuid)) {
				shops.add(map("id", shop.id, "s_uuid", shop.s_uuid, "shop_name", server.state.shop(shop.s_uuid).shop_name,
						"sales_money", shop.sales_money, "money", shop.money));
			}
		}
		return page(r, shops);
	}

	/** A page of the messages for the user or for everyone, newest first (type.SysListType). */
	private Object messages(Request r) throws Fail {
		User user = UserRoutes.signedIn(server.state, r);
		List<Object> mine = new ArrayList<Object>();
		for (Message message : server.state.messages) {
			if (message.to.isEmpty() || message.to.equals(user.uuid)) {
				mine.add(0, message);
			}
		}
		return map("items", page(r, mine));
	}

	/** Binds the device's push channel to the user of the token (to no one without a token). */
	private Object updatePush(Request r) throws Fail {
		if (r.str("channel_id").isEmpty() || r.str("user_id").isEmpty()) {
			throw new Fail("推送信息有误");
		}
		PushBinding binding = new PushBinding();
		binding.user_id = r.str("user_id");
		binding.channel_id = r.str("channel_id");
		binding.device_type = r.num("device_type", 1);
		binding.uuid = r.str("token").isEmpty() ? "" : UserRoutes.signedIn(server.state, r).uuid;
		server.state.pushes.put(binding.channel_id, binding);
		return map("message", "绑定成功");
	}

	private static List<Object> page(Request r, List<Object> all) {
		int page = Math.max(1, r.num("page", 1)), limit = r.num("limit", 10);
		if (limit <= 0) {
			limit = 10;
		}
		int from = Math.min(all.size(), (page - 1) * limit);
		return all.subList(from, Math.min(all.size(), from + limit));
	}
}
