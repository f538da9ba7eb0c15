/*
 * Part of the stand-in for the shop's API server: what a signed-in person does with a goods item
 * on its page — collect it, put it in the cart (User.cart) — and the count of
 * its shares.
 */
package com.selmerix.fox.server;

import com.selmerix.fox.server.FoxServer.Fail;
import com.selmerix.fox.server.FoxServer.Request;
import com.selmerix.fox.server.State.CartLine;
import com.selmerix.fox.server.State.Good;
import com.selmerix.fox.server.State.Sku;
import com.selmerix.fox.server.State.User;

import java.util.UUID;

import static com.selmerix.fox.server.FoxServer.map;

public class GoodsRoutes {
	private final FoxServer server;

	GoodsRoutes(FoxServer server) {
		this.server = server;
		server.route("api/user/collectAction", this::collect);
		server.route("api/order/insertCart", this::insertCart);
		server.route("api/order/addShareNum", this::addShareNum);
	}

	private Good good(Request r) throws Fail {
		Good good = server.state.good(r.str("good_uuid"));
		if (good == null) {
			throw new Fail("商品不存在或已下架");
		}
		return good;
	}

	/** type 1 adds the goods item to the user's collection, 2 takes it out. */
	private Object collect(Request r) throws Fail {
		User user = UserRoutes.signedIn(server.state, r);
		Good good = good(r);
		int type = r.num("type", 0);
		if (type == 1) {
			user.collects.add(good.uuid);
		} else if (type == 2) {
			user.collects.remove(good.uuid);
		} else {
			throw new Fail("操作类型错误");
		}
		return map("is_collect", type == 1 ? 1 : 0);
	}

	/**
	 * Puts good_num of the goods item in the cart, in the spec of spec_ids (a stocked combination
	 * of its options; "" for goods without specs). The same item in the same spec adds up in one
	 * line, within its stock.
	 */
	private Object insertCart(Request r) throws Fail {
		User user = UserRoutes.signedIn(server.state, r);
		Good good = good(r);
		int num = r.num("good_num", 0);
		if (num < 1) {
			throw new Fail("购买数量至少为1");
		}
		String ids = "";
		int stock = good.stock;
		if (!good.skus.isEmpty()) {
			Sku sku = null;
			for (Sku s : good.skus) {
				if (s.ids.equals(r.str("spec_ids"))) {
					sku = s;
				}
			}
			if (sku == null) {
				throw new Fail("请选择商品规格");
			}
			ids = sku.ids;
			stock = sku.stock;
		}
		CartLine line = null;
		for (CartLine l : user.cart) {
			if (l.good_uuid.equals(good.uuid) && l.spec_ids.equals(ids)) {
				line = l;
			}
		}
		int total = num + (line == null ? 0 : line.good_num);
		if (total > stock) {
			throw new Fail("超出商品库存");
		}
		if (line == null) {
			line = new CartLine();
			line.cart_id = UUID.randomUUID().toString();
			line.good_uuid = good.uuid;
			line.spec_ids = ids;
			user.cart.add(line);
		}
		line.good_num = total;
		return map("cart_id", line.cart_id, "good_num", total);
	}

	/** Counts one more share of the goods item; a signed-in user's shared goods (shareGoodList) get it too. */
	private Object addShareNum(Request r) throws Fail {
		Good good = good(r);
		good.share_num++;
		User user = server.state.userByToken(r.str("token"));
		if (user != null && server.state.shared.stream().noneMatch(s -> s.user.equals(user.uuid) && s.good.equals(good.uuid))) {
			State.Shared shared = new State.Shared();
			shared.user = user.uuid;
			shared.good = good.uuid;
			server.state.shared.add(shared);
		}
		return map("share_num", good.share_num);
	}
}
