/*
 * Part of the stand-in for the shop's API server: the cart, checkout and buy now, payment, orders
 * and their after-sale. A checkout makes one order a shop, all under one pay number. Local goods
 * (type 1) are used in the shop and need no address; mall goods (type 2) are sent, and a mall order
 * under FREE_COURIER pays COURIER_FEE. Balance payment checks the pay password and the balance;
 * WeChat and Alipay get their payinfo while the order stays unpaid (their services answer unpaid).
 */
package com.selmerix.fox.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selmerix.fox.server.FoxServer.Fail;
import com.selmerix.fox.server.FoxServer.Request;
import com.selmerix.fox.server.State.Address;
import com.selmerix.fox.server.State.Area;
import com.selmerix.fox.server.State.CartLine;
import com.selmerix.fox.server.State.Good;
import com.selmerix.fox.server.State.Order;
import com.selmerix.fox.server.State.OrderGood;
import com.selmerix.fox.server.State.Record;
import com.selmerix.fox.server.State.ServiceMessage;
import com.selmerix.fox.server.State.Shop;
import com.selmerix.fox.server.State.Sku;
import com.selmerix.fox.server.State.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.selmerix.fox.server.FoxServer.map;

public class OrderRoutes {
	static final BigDecimal COURIER_FEE = new BigDecimal("10.00");
	static final BigDecimal FREE_COURIER = new BigDecimal("99.00");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final FoxServer server;

	OrderRoutes(FoxServer server) {
		this.server = server;
		server.route("api/order/cart", this::cart);
		server.route("api/order/updateCartNum", this::updateCartNum);
		server.route("api/order/delCart", this::delCart);
		server.route("api/user/getDefaultAddress", this::defaultAddress);
		server.route("api/order/checkOrder", r -> checkOrder(r, false));
		server.route("api/order/submitOrder", r -> checkOrder(r, true));
		server.route("api/order/checkGoodOrder", r -> checkGoodOrder(r, false));
		server.route("api/order/submitGoodOrder", r -> checkGoodOrder(r, true));
		server.route("api/order/getOrderPayInfo", r -> pay(r, false));
		server.route("api/order/getBigOrderPayInfo", r -> pay(r, true));
		server.route("api/order/orderList", this::orderList);
		server.route("api/order/orderDetail", this::orderDetail);
		server.route("api/order/orderAction", this::orderAction);
		server.route("api/order/serviceCategoryList", r -> server.state.serviceCategories);
		server.route("api/order/submitService", this::submitService);
		server.route("api/order/orderServiceMessage", this::serviceMessages);
	}

	private User user(Request r) throws Fail {
		return UserRoutes.signedIn(server.state, r);
	}

	static String money(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** The goods' stocked combination for the spec ids, or null. */
	private static Sku sku(Good good, String specIds) {
		for (Sku sku : good.skus) {
			if (sku.ids.equals(specIds.replace(" ", ""))) {
				return sku;
			}
		}
		return null;
	}

	/** A goods item in a spec (required when it has specs) and quantity, at its price, within its stock. */
	private OrderGood line(String uuid, String specIds, int num) throws Fail {
		Good good = server.state.good(uuid);
		if (good == null) {
			throw new Fail("商品不存在或已下架");
		}
		Sku sku = sku(good, specIds);
		if (!good.skus.isEmpty() && sku == null) {
			throw new Fail("请选择" + good.name + "的规格");
		}
		int stock = sku == null ? good.stock : sku.stock;
		if (num < 1) {
			throw new Fail("购买数量最少为1");
		}
		if (num > stock) {
			throw new Fail(good.name + (stock > 0 ? "库存不足，最多可买" + stock + "件" : "已售罄"));
		}
		OrderGood line = new OrderGood();
		line.good_uuid = uuid;
		line.spec_ids = sku == null ? "" : sku.ids;
		line.spec_detail = sku == null ? "" : sku.name;
		line.good_name = good.name;
		line.good_price = sku == null ? good.price : sku.price;
		line.image = good.pics.get(0);
		line.good_num = num;
		return line;
	}

	/** The user's cart (type.CartListType): lines by shop, with the count and price of all lines. */
	private Object cart(Request r) throws Fail {
		State state = server.state;
		Map<String, Map<String, Object>> shops = new LinkedHashMap<String, Map<String, Object>>();
		BigDecimal price = BigDecimal.ZERO;
		int num = 0;
		for (CartLine line : user(r).cart) {
			Good good = state.good(line.good_uuid);
			Shop shop = state.shop(good.shop);
			Sku sku = sku(good, line.spec_ids);
			String unit = sku == null ? good.price : sku.price;
			int stock = sku != null ? sku.stock : good.skus.isEmpty() ? good.stock : 0;
			Map<String, Object> shopLines = shops.computeIfAbsent(shop.s_uuid,
					k -> map("s_uuid", shop.s_uuid, "shop_name", shop.shop_name, "item", new ArrayList<Object>()));
			((List<Object>) shopLines.get("item")).add(map("cart_id", line.cart_id, "good_uuid", good.uuid, "good_price", unit,
					"good_num", line.good_num, "image", good.pics.get(0), "good_name", good.name,
					"spec_detail", sku == null ? "" : sku.name, "spec_ids", line.spec_ids, "stock", stock, "status", "1",
					"good_type", good.type));
			price = price.add(new BigDecimal(unit).multiply(new BigDecimal(line.good_num)));
			num += line.good_num;
		}
		return map("list", new ArrayList<Object>(shops.values()), "num", num + "", "price", money(price));
	}

	/** Changes a cart line's quantity: type 1 adds num, 2 takes num away, 4 sets it to num. */
	private Object updateCartNum(Request r) throws Fail {
		User user = user(r);
		for (CartLine line : user.cart) {
			if (line.good_uuid.equals(r.str("good_uuid")) && line.spec_ids.equals(r.str("spec_ids"))) {
				int type = r.num("type", 0), num = r.num("num", 0);
				if (type != 1 && type != 2 && type != 4) {
					throw new Fail("参数错误");
				}
				int next = type == 1 ? line.good_num + num : type == 2 ? line.good_num - num : num;
				line(line.good_uuid, line.spec_ids, next);
				line.good_num = next;
				return map("cart_id", line.cart_id, "good_num", next);
			}
		}
		throw new Fail("购物车中没有该商品");
	}

	/** Deletes the cart lines of the comma-separated ids. */
	private Object delCart(Request r) throws Fail {
		List<String> ids = Arrays.asList(r.str("cart_id").split(","));
		if (!user(r).cart.removeIf(line -> ids.contains(line.cart_id))) {
			throw new Fail("请选择要删除的商品");
		}
		return map("message", "删除成功");
	}

	private Object defaultAddress(Request r) throws Fail {
		for (Address address : user(r).addresses) {
			if (address.is_default == 1) {
				return address(address);
			}
		}
		return map();
	}

	/** An address as type.AddressType, with its region's names. */
	private Map<String, Object> address(Address a) {
		return map("id", a.id, "name", a.name, "tel", a.tel, "province", areaName(a.province_id), "city", areaName(a.city_id),
				"area", areaName(a.area_id), "address", a.address, "is_default", a.is_default + "",
				"province_id", a.province_id + "", "city_id", a.city_id + "", "area_id", a.area_id + "");
	}

	private String areaName(int id) {
		Area area = server.state.area(id);
		return area == null ? "" : area.name;
	}

	/**
	 * Groups priced lines into orders, one a shop, and prices them: goods, courier fee, total. Mall
	 * goods need one of the user's addresses.
	 */
	private List<Order> orders(User user, List<OrderGood> lines, String addressId) throws Fail {
		if (lines.isEmpty()) {
			throw new Fail("请选择商品");
		}
		Map<String, Order> byShop = new LinkedHashMap<String, Order>();
		for (OrderGood line : lines) {
			Good good = server.state.good(line.good_uuid);
			Order order = byShop.computeIfAbsent(good.shop, k -> new Order());
			order.s_uuid = good.shop;
			order.type = good.type;
			order.goods.add(line);
		}
		Address address = null;
		for (Address a : user.addresses) {
			if (a.id.equals(addressId)) {
				address = a;
			}
		}
		List<Order> orders = new ArrayList<Order>(byShop.values());
		for (Order order : orders) {
			if (order.type == 2 && address == null) {
				throw new Fail("请选择收货地址");
			}
			BigDecimal goods = BigDecimal.ZERO;
			for (OrderGood line : order.goods) {
				goods = goods.add(new BigDecimal(line.good_price).multiply(new BigDecimal(line.good_num)));
			}
			BigDecimal fee = order.type == 2 && goods.compareTo(FREE_COURIER) < 0 ? COURIER_FEE : BigDecimal.ZERO;
			order.good_price = money(goods);
			order.courier_price = money(fee);
			order.pay_price = money(goods.add(fee));
			order.address = order.type == 2 ? address : null;
			order.u_uuid = user.uuid;
		}
		return orders;
	}

	/** Numbers the orders under one new pay number, with the invoice asked for, and keeps them. */
	private String place(List<Order> orders, Request r) throws Fail {
		int invoice = r.num("is_invoice", 0);
		if (invoice == 1 && r.str("company_name").isEmpty()) {
			throw new Fail("请填写发票抬头");
		}
		String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
		String pay = "P" + stamp + String.format("%04d", ++server.state.orderNumbers);
		for (Order order : orders) {
			order.order_sn = stamp + String.format("%04d", ++server.state.orderNumbers);
			order.pay_sn = pay;
			order.created_at = now();
			order.is_invoice = invoice;
			order.invoice_title = invoice == 1 ? r.str("invoice_title") : "";
			order.company_name = invoice == 1 ? r.str("company_name") : "";
			server.state.orders.add(order);
		}
		return pay;
	}

	/**
	 * Cart checkout. checkOrder: data is the chosen lines [{good_uuid, good_num, spec_ids}]; answers
	 * the orders (type.CheckOrderType list). submitOrder: data is {order_list: [{s_uuid, remark,
	 * good_list: [lines]}]}; places the orders, takes their lines out of the cart and answers the
	 * pay number and total (type.OrderSubType). Prices are the server's.
	 */
	private Object checkOrder(Request r, boolean submit) throws Fail {
		User user = user(r);
		List<OrderGood> lines = new ArrayList<OrderGood>();
		Map<String, String> remarks = new LinkedHashMap<String, String>();
		try {
			JsonElement data = JsonParser.parseString(r.str("data"));
			if (submit) {
				for (JsonElement shop : data.getAsJsonObject().getAsJsonArray("order_list")) {
					JsonObject o = shop.getAsJsonObject();
					remarks.put(o.get("s_uuid").getAsString(), o.has("remark") ? o.get("remark").getAsString() : "");
					for (JsonElement good : o.getAsJsonArray("good_list")) {
						lines.add(line(good.getAsJsonObject()));
					}
				}
			} else {
				for (JsonElement good : data.getAsJsonArray()) {
					lines.add(line(good.getAsJsonObject()));
				}
			}
		} catch (RuntimeException e) {
			throw new Fail("订单数据有误");
		}
		List<Order> orders = orders(user, lines, r.str("address_id"));
		if (!submit) {
			List<Object> list = new ArrayList<Object>();
			for (Order order : orders) {
				List<Object> items = new ArrayList<Object>();
				for (OrderGood line : order.goods) {
					items.add(map("good_uuid", line.good_uuid, "good_price", line.good_price, "good_num", line.good_num,
							"image", line.image, "good_name", line.good_name, "spec_detail", line.spec_detail,
							"spec_ids", line.spec_ids, "type", order.type));
				}
				list.add(map("s_uuid", order.s_uuid, "shop_name", server.state.shop(order.s_uuid).shop_name,
						"courier_price", order.courier_price, "pay_price", order.pay_price, "type", order.type + "", "item", items));
			}
			return list;
		}
		BigDecimal total = BigDecimal.ZERO;
		for (Order order : orders) {
			order.remark = remarks.getOrDefault(order.s_uuid, "");
			total = total.add(new BigDecimal(order.pay_price));
		}
		String pay = place(orders, r);
		for (OrderGood line : lines) {
			user.cart.removeIf(c -> c.good_uuid.equals(line.good_uuid) && c.spec_ids.equals(line.spec_ids));
		}
		return map("order", pay, "pay_total", money(total), "pay_price", money(total));
	}

	private OrderGood line(JsonObject good) throws Fail {
		return line(good.get("good_uuid").getAsString(), good.has("spec_ids") ? good.get("spec_ids").getAsString() : "",
				good.get("good_num").getAsInt());
	}

	/**
	 * Buy now of one goods item. checkGoodOrder answers it priced (type.CheckOrderType2);
	 * submitGoodOrder places its order and answers its number, total and goods (type.OrderSubType).
	 */
	private Object checkGoodOrder(Request r, boolean submit) throws Fail {
		User user = user(r);
		List<OrderGood> lines = new ArrayList<OrderGood>();
		lines.add(line(r.str("good_uuid"), r.str("spec_ids"), r.num("good_num", 0)));
		Order order = orders(user, lines, r.str("address_id")).get(0);
		OrderGood line = order.goods.get(0);
		if (!submit) {
			return map("goodInfo", map("good_uuid", line.good_uuid, "good_price", line.good_price, "good_num", line.good_num + "",
					"image", line.image, "good_name", line.good_name, "spec_detail", line.spec_detail, "spec_ids", line.spec_ids,
					"price", order.good_price, "type", order.type + ""), "courier_price", order.courier_price,
					"pay_price", order.pay_price);
		}
		order.remark = r.str("remark");
		place(Collections.singletonList(order), r);
		return map("order", order.order_sn, "pay_total", order.pay_price, "pay_price", order.pay_price,
				"good_name", line.good_name, "good_price", line.good_price, "image", line.image);
	}

	/**
	 * Pays the user's unpaid order (or, big, all unpaid orders of a pay number). pay_type 1: from
	 * the balance, with the pay password; 2 WeChat and 3 Alipay: answers their payinfo, unpaid.
	 */
	private Object pay(Request r, boolean big) throws Fail {
		User user = user(r);
		String sn = r.str("order_sn");
		List<Order> orders = new ArrayList<Order>();
		BigDecimal total = BigDecimal.ZERO;
		for (Order order : server.state.orders) {
			if (order.u_uuid.equals(user.uuid) && order.status == 0 && sn.equals(big ? order.pay_sn : order.order_sn)) {
				orders.add(order);
				total = total.add(new BigDecimal(order.pay_price));
			}
		}
		if (orders.isEmpty()) {
			throw new Fail("订单不存在或已支付");
		}
		String subject = server.state.good(orders.get(0).goods.get(0).good_uuid).name + (orders.size() > 1 ? "等" : "");
		int payType = r.num("pay_type", 0);
		switch (payType) {
		case 1:
			if (user.pay_pwd.isEmpty()) {
				throw new Fail("请先设置支付密码");
			}
			if (!user.pay_pwd.equals(r.str("pay_pwd"))) {
				throw new Fail("支付密码错误");
			}
			BigDecimal balance = new BigDecimal(user.currency);
			if (balance.compareTo(total) < 0) {
				throw new Fail("余额不足");
			}
			user.currency = money(balance.subtract(total));
			Record record = new Record();
			record.id = "r" + (user.records.size() + 1);
			record.type = 2;
			record.value = money(total);
			record.detail = "购买" + subject;
			record.created_at = now();
			user.records.add(record);
			for (Order order : orders) {
				order.status = 1;
				for (OrderGood line : order.goods) {
					user.bought.add(line.good_uuid);
				}
			}
			return map("order_sn", sn, "pay_price", money(total), "currency", user.currency);
		case 2:
		case 3:
			return map("payinfo", payinfo(payType, sn, money(total), subject));
		default:
			throw new Fail("请选择支付方式");
		}
	}

	/** What WeChat (2) or Alipay (3) is handed to pay sn; the payment stays open, as they answer unpaid. */
	static String payinfo(int payType, String sn, String money, String subject) {
		if (payType == 2) {
			String prepay = "wx" + sn + System.currentTimeMillis();
			return FoxServer.GSON.toJson(map("appid", "wxfoxshop", "partnerid", "1900000109", "prepayid", prepay,
					"noncestr", Long.toHexString(System.nanoTime()), "timestamp", (int) (System.currentTimeMillis() / 1000),
					"packageValue", "Sign=WXPay", "sign", UserRoutes.md5(prepay + money).toUpperCase()));
		}
		String biz = FoxServer.GSON.toJson(map("out_trade_no", sn, "total_amount", money, "subject", subject));
		return "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&biz_content=" + biz
				+ "&sign=" + UserRoutes.md5(biz);
	}

	/** The user's order of the number. */
	private Order order(User user, String sn) throws Fail {
		for (Order order : server.state.orders) {
			if (order.u_uuid.equals(user.uuid) && order.order_sn.equals(sn)) {
				return order;
			}
		}
		throw new Fail("订单不存在");
	}

	/**
	 * A page of the user's orders of a type (type.OrderListType), newest first, in a status tab: 0
	 * all, 1 unpaid, 2 paid, 3 shipped (local orders: refunds), 4 and 5 done.
	 */
	private Object orderList(Request r) throws Fail {
		User user = user(r);
		int type = r.num("type", 1), tab = r.num("status", 0);
		List<Object> found = new ArrayList<Object>();
		for (int i = server.state.orders.size() - 1; i >= 0; i--) {
			Order o = server.state.orders.get(i);
			int s = o.status;
			boolean in = tab == 0 ? s != -2 : tab == 1 ? s == 0 : tab == 2 ? s == 1
					: tab == 3 ? (type == 1 ? s == -3 || s == -4 : s == 2) : s == 3;
			if (o.u_uuid.equals(user.uuid) && o.type == type && in) {
				found.add(orderItem(user, o, false));
			}
		}
		int page = Math.max(1, r.num("page", 1)), limit = Math.max(1, r.num("limit", 10));
		int from = Math.min(found.size(), (page - 1) * limit);
		return map("page", page, "limit", limit, "items", found.subList(from, Math.min(found.size(), from + limit)));
	}

	/** An order as the list (type.OrderType) or, detail, its screens (type.OrderView, OrderView2) read it. */
	private Map<String, Object> orderItem(User user, Order o, boolean detail) {
		Shop shop = server.state.shop(o.s_uuid);
		List<Object> goods = new ArrayList<Object>();
		int count = 0;
		for (OrderGood g : o.goods) {
			goods.add(map("id", o.order_sn + "-" + goods.size(), "good_uuid", g.good_uuid, "good_price", g.good_price,
					"image", g.image, "picture", g.image, "good_name", g.good_name, "good_num", g.good_num + "",
					"spec_detail", g.spec_detail, "spec_ids", g.spec_ids));
			count += g.good_num;
		}
		Map<String, Object> item = map("id", o.order_sn, "order_sn", o.order_sn, "shop_name", shop.shop_name,
				"courier_name", o.courier_name, "courier_code", o.courier_code, "courier_no", o.courier_no,
				"good_price", o.good_price, "courier_price", o.courier_price, "pay_price", o.pay_price,
				"good_num_total", count + "", "status", o.status, "type", o.type, "created_at", o.created_at,
				"canRefund", o.type == 1 && o.status == 1 ? 1 : 0, "is_reply", "0");
		if (!detail) {
			item.put("good_list", goods);
			return item;
		}
		item.putAll(map("goodList", goods, "remark", o.remark, "u_uuid", user.uuid, "account", user.account, "tel", shop.tel,
				"is_invoice", o.is_invoice + "", "invoice_title", o.invoice_title, "company_name", o.company_name,
				"address_id", o.address == null ? "" : o.address.id, "addressInfo", o.address == null ? null : address(o.address),
				"consume_code_qr", o.type == 1 && o.status == 1 ? server.state.host + "/media/code/" + o.order_sn + ".png" : null));
		return item;
	}

	private Object orderDetail(Request r) throws Fail {
		User user = user(r);
		return orderItem(user, order(user, r.str("order_sn")), true);
	}

	/** Moves an order on: 1 cancel (unpaid), 2 delete (ended), 3 confirm receipt (shipped), 4 refund (local, paid). */
	private Object orderAction(Request r) throws Fail {
		Order order = order(user(r), r.str("order_sn"));
		int action = r.num("status", 0), s = order.status;
		if (action == 1 && s == 0) {
			order.status = -1;
		} else if (action == 2 && (s == -1 || s == 3 || s == -4)) {
			order.status = -2;
		} else if (action == 3 && s == 2) {
			order.status = 3;
		} else if (action == 4 && s == 1 && order.type == 1) {
			order.status = -3;
		} else {
			throw new Fail("订单状态已变更，请刷新后重试");
		}
		return map("order_sn", order.order_sn, "status", order.status);
	}

	/** A refund request of a paid or shipped order: a reason category, the amount (up to the total), text and pictures. */
	private Object submitService(Request r) throws Fail {
		Order order = order(user(r), r.str("order_sn"));
		if (order.status != 1 && order.status != 2) {
			throw new Fail("该订单不能申请退款");
		}
		String reason = null;
		for (JsonElement category : server.state.serviceCategories.getAsJsonArray()) {
			if (category.getAsJsonObject().get("id").getAsInt() == r.num("category_id", 0)) {
				reason = category.getAsJsonObject().get("title").getAsString();
			}
		}
		if (reason == null) {
			throw new Fail("请选择退款原因");
		}
		BigDecimal price;
		try {
			price = new BigDecimal(r.str("price"));
		} catch (NumberFormatException e) {
			price = BigDecimal.ZERO;
		}
		if (price.signum() <= 0 || price.compareTo(new BigDecimal(order.pay_price)) > 0) {
			throw new Fail("退款金额有误");
		}
		ServiceMessage message = new ServiceMessage();
		message.order_sn = order.order_sn;
		message.title = reason;
		message.content = r.str("content") + (r.str("remark").isEmpty() ? "" : "，说明：" + r.str("remark"));
		message.pics = r.str("pics");
		message.created_at = now();
		server.state.serviceMessages.add(message);
		order.status = -3;
		return map("order_sn", order.order_sn, "status", order.status);
	}

	/** The order's after-sale messages (type.ServiceType list), oldest first. */
	private Object serviceMessages(Request r) throws Fail {
		Order order = order(user(r), r.str("order_sn"));
		List<Object> list = new ArrayList<Object>();
		for (ServiceMessage m : server.state.serviceMessages) {
			if (m.order_sn.equals(order.order_sn)) {
				list.add(map("id", list.size() + 1 + "", "title", m.title, "content", m.content, "order_sn", m.order_sn,
						"created_at", m.created_at));
			}
		}
		return list;
	}
}
