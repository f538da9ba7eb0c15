/*
 * Part of the stand-in for the shop's API server: its state in memory, loaded from seed.json
 * (beside this class on the class path) and changed by the routes.
 */
package com.selmerix.fox.server;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class State {
	/** A province, city or area; open cities have a first letter, and cities a position. */
	public static class Area {
		public int id;
		public String name;
		public String zipcode;
		public String first;
		public int hot;
		public double lat, lng;
		public List<Area> children = new ArrayList<Area>();
	}

	/** A category of local (type 1) or mall (type 2) goods, with its subcategories. */
	public static class Category {
		public int id;
		public String name;
		public String picture;
		public List<Category> children;
	}

	/**
	 * A banner: type 1 links to the url in content, type 2 opens the goods content (category 1
	 * local, 2 mall). It shows at place "home" or "cate", for shop_type 1 or 2, in city_id (0: all).
	 */
	public static class Banner {
		public String id, image, title, content;
		public int type, category;
		public String place;
		public int shop_type, city_id;
	}

	public static class Shop {
		public String s_uuid, shop_name, tel, address, shop_url;
		public int city_id, area_id;
		public double lat, lng;
	}

	/** A spec's option; type 0 when no stocked combination holds it. */
	public static class Option {
		public int id, type;
		public String name;
	}

	public static class Spec {
		public String name;
		public int spec_type = 1;
		public List<Option> spec = new ArrayList<Option>();
	}

	/** One combination of options (ids joined by commas in spec order), its price and stock. */
	public static class Sku {
		public String ids, price, name;
		public int stock;
	}

	public static class Good {
		public String uuid, shop, name, sub_name, price, old_price, desc;
		public String created_at, start_time, end_time, province, city;
		public int type, category_id, sales_num, share_num, stock;
		public String[] brokerage = {"0.00", "0.00", "0.00"};
		public List<String> pics, descPics = new ArrayList<String>();
		public List<Spec> specs = new ArrayList<Spec>();
		public List<Sku> skus = new ArrayList<Sku>();

		public Option option(int id) {
			for (Spec spec : specs) {
				for (Option option : spec.spec) {
					if (option.id == id) {
						return option;
					}
				}
			}
			return null;
		}
	}

	/** An event of shop type 1 or 2 (local ones in city_id, 0: all), with its goods. */
	public static class Event {
		public String id, title, sub_title, pics;
		public int type, city_id;
		public List<String> goods = new ArrayList<String>();
	}

	public static class User {
		public String uuid, account, password, pay_pwd = "";
		public String nick = "", sex = "0", image = "";
		public int province_id, city_id, area_id;
		public String currency = "0.00";
		public int type = 1, flag, shopFlag;
		public String share_money = "0.00", share_total_money = "0.00", shop_money = "0.00", sales_total_money = "0.00";
		public String r_money = "0.00", rr_money = "0.00", rrr_money = "0.00";
		public int share_total_num, r_num, rr_num, rrr_num;
		public String real_name, id_card, email, auth_at, auth_end;
		/** Goods uuids the user collected, and bought (paid orders). */
		public Set<String> collects = new LinkedHashSet<String>(), bought = new LinkedHashSet<String>();
		public List<Address> addresses = new ArrayList<Address>();
		public List<CartLine> cart = new ArrayList<CartLine>();
		public List<Record> records = new ArrayList<Record>();
	}

	/** A delivery address; one of a user's addresses is the default (is_default 1). */
	public static class Address {
		public String id, name, tel, address;
		public int province_id, city_id, area_id, is_default;
	}

	/** A line of a user's cart: a goods item in one spec (sku ids, "" without specs) and its quantity. */
	public static class CartLine {
		public String cart_id, good_uuid, spec_ids = "";
		public int good_num;
	}

	/** A change of a user's balance (type 1 in, 2 out), for the balance record. */
	public static class Record {
		public String id, detail, value, created_at;
		public int type;
	}

	/** An SMS code sent to a mobile number, valid until expires (ms). */
	public static class Code {
		public String code;
		public long expires;
	}

	public List<Area> pca;
	public Map<String, List<Category>> categories;
	public List<Banner> banners;
	public List<Shop> shops;
	public List<Good> goods;
	public List<Event> events;
	public List<User> users;
	public JsonElement share, version, serviceCategories;
	public String agreement, authPrice;

	/** token -> user uuid; mobile -> last code sent. */
	public Map<String, String> tokens = new HashMap<String, String>();
	public Map<String, Code> codes = new HashMap<String, Code>();
	/** Files received so far (avatars and uploads), for their names. */
	public int uploads;
	/** http://127.0.0.1:port, the start of every image address. */
	public String host;
	transient Map<Integer, Area> areaById = new HashMap<Integer, Area>();
	transient Map<Integer, Area> parentById = new HashMap<Integer, Area>();

	static State load(int port) {
		String text;
		try (InputStream in = State.class.getResourceAsStream("seed.json")) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		String host = "http://127.0.0.1:" + port;
		State state = FoxServer.GSON.fromJson(text.replace("${host}", host), State.class);
		state.host = host;
		state.index(state.pca, null);
		for (Good good : state.goods) {
			if (good.pics == null) {
				good.pics = new ArrayList<String>();
				good.pics.add(host + "/media/goods/" + good.uuid + ".png");
			}
			if (!good.skus.isEmpty()) {
				good.stock = 0;
				for (Sku sku : good.skus) {
					good.stock += sku.stock;
					sku.name = "";
					for (String id : sku.ids.split(",")) {
						Option option = good.option(Integer.parseInt(id));
						sku.name += (sku.name.isEmpty() ? "" : ",") + option.name;
						if (sku.stock > 0) {
							option.type = 1;
						}
					}
				}
			}
		}
		return state;
	}

	private void index(List<Area> areas, Area parent) {
		for (Area area : areas) {
			areaById.put(area.id, area);
			if (parent != null) {
				parentById.put(area.id, parent);
			}
			index(area.children, area);
		}
	}

	public Area area(int id) {
		return areaById.get(id);
	}

	public Area parent(int id) {
		return parentById.get(id);
	}

	public Good good(String uuid) {
		for (Good good : goods) {
			if (good.uuid.equals(uuid)) {
				return good;
			}
		}
		return null;
	}

	public Shop shop(String s_uuid) {
		for (Shop shop : shops) {
			if (shop.s_uuid.equals(s_uuid)) {
				return shop;
			}
		}
		return null;
	}

	public User user(String account) {
		for (User user : users) {
			if (user.account.equals(account)) {
				return user;
			}
		}
		return null;
	}

	/** The user a token was issued to, or null. */
	public User userByToken(String token) {
		String uuid = tokens.get(token);
		for (User user : users) {
			if (user.uuid.equals(uuid)) {
				return user;
			}
		}
		return null;
	}

	// Orders: a checkout makes one order a shop, paid together under one pay number.
	/**
	 * An order of one shop's goods (type 1 local, 2 mall). Status: 0 unpaid, 1 paid (local: to use,
	 * mall: to ship), 2 shipped, 3 done, -1 cancelled, -2 deleted, -3 refund asked, -4 refunded.
	 */
	public static class Order {
		public String order_sn, pay_sn, u_uuid, s_uuid, created_at, remark = "";
		public int type, status, is_invoice;
		public String good_price, courier_price, pay_price, invoice_title = "", company_name = "";
		/** The delivery address as it was at the order (mall orders), or null. */
		public Address address;
		public String courier_name, courier_code, courier_no;
		public List<OrderGood> goods = new ArrayList<OrderGood>();
	}

	/** A goods line of an order, with the name, picture and unit price it was bought at. */
	public static class OrderGood {
		public String good_uuid, spec_ids = "", spec_detail = "", good_name, good_price, image;
		public int good_num;
	}

	/** A message of an order's after-sale (refund) record. */
	public static class ServiceMessage {
		public String order_sn, title, content, pics = "", created_at;
	}

	public List<Order> orders = new ArrayList<Order>();
	public List<ServiceMessage> serviceMessages = new ArrayList<ServiceMessage>();
	/** Order and pay numbers handed out so far. */
	public int orderNumbers;

	/* The my pages: recommended shops, system messages, push bindings. */

	/** A shop that joined through a user's (r_uuid) recommendation: its sales and the user's rebate. */
	public static class RecommendShop {
		public String id, r_uuid, s_uuid, sales_money, money;
	}

	/** A system message to one user (to: the user's uuid) or to everyone (to: ""). */
	public static class Message {
		public String id, to = "", title, content, data = "", create_time;
		public int type;
	}

	/** A device's push channel (updatePush), bound to a user's uuid ("" when signed out). */
	public static class PushBinding {
		public String user_id, channel_id, uuid;
		public int device_type;
	}

	public List<RecommendShop> recommendShops;
	public List<Message> messages;
	/** channel id -> binding. */
	public Map<String, PushBinding> pushes = new HashMap<String, PushBinding>();

	/* Alipay accounts, withdrawals, shared goods, recommenders and the real-name auth fee. */

	/** A user's Alipay account to withdraw to. */
	public static class AliPay {
		public String id, user, ali_name, ali_account;
	}

	/** A withdrawal of a user's balance to an Alipay account; status 0 under review, 1 paid out, 2 refused. */
	public static class Encashment {
		public String id, user, value, ali_name, ali_account, created_at;
		public int status;
	}

	/** A goods item a user shared, and the commission the shares earned. */
	public static class Shared {
		public String user, good, price = "0.00";
	}

	/** A user who joined the recommenders through r_uuid's code: the sales they made and what r_uuid earned. */
	public static class Recommend {
		public String uuid, r_uuid, sales_price = "0.00", price = "0.00", created_at;
	}

	/** A user's request to a recommender (by mobile) for their code. */
	public static class RecommendRequest {
		public String user, tel, created_at;
	}

	/** An auth fee payment (renew: a renewal) handed to WeChat (pay_type 1) or Alipay (2), which answer unpaid. */
	public static class AuthPayment {
		public String sn, user, price, created_at;
		public int pay_type;
		public boolean renew;
	}

	public List<AliPay> alipays = new ArrayList<AliPay>();
	public List<Encashment> encashments = new ArrayList<Encashment>();
	public List<Shared> shared = new ArrayList<Shared>();
	public List<Recommend> recommends = new ArrayList<Recommend>();
	public List<RecommendRequest> recommendRequests = new ArrayList<RecommendRequest>();
	public List<AuthPayment> authPayments = new ArrayList<AuthPayment>();
}
