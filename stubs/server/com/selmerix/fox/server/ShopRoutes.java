/*
 * Part of the stand-in for the shop's API server: the shop itself — the city by location, home
 * feed, categories and their banners, areas, goods lists, search, goods detail, events and share.
 * Local goods are type 1, mall goods type 2.
 */
package com.selmerix.fox.server;

import com.selmerix.fox.server.FoxServer.Fail;
import com.selmerix.fox.server.FoxServer.Request;
import com.selmerix.fox.server.State.Area;
import com.selmerix.fox.server.State.Banner;
import com.selmerix.fox.server.State.Category;
import com.selmerix.fox.server.State.Event;
import com.selmerix.fox.server.State.Good;
import com.selmerix.fox.server.State.Shop;
import com.selmerix.fox.server.State.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static com.selmerix.fox.server.FoxServer.map;

public class ShopRoutes {
	/** How far (km) a location may be from a city's centre to count as in it. */
	static final double CITY_RADIUS = 100;
	/** How many goods the home feed shows in each of its lists. */
	static final int FEED_SIZE = 6;

	private final FoxServer server;

	ShopRoutes(FoxServer server) {
		this.server = server;
		server.route("api/common/getGpsCity", this::gpsCity);
		server.route("api/index/index", this::index);
		server.route("api/local/categoryList", r -> server.state.categories.get("1"));
		server.route("api/mall/categoryList", r -> server.state.categories.get("2"));
		server.route("api/index/cateAdList", r -> banners("cate", shopType(r), 0));
		server.route("api/local/areaList", this::areaList);
		server.route("api/local/goodList", r -> goodList(r, 1));
		server.route("api/mall/goodList", r -> goodList(r, 2));
		server.route("api/local/searchGoodList", r -> search(r, 1));
		server.route("api/mall/searchGoodList", r -> search(r, 2));
		server.route("api/local/goodDetail", r -> detail(r, 1));
		server.route("api/mall/goodDetail", r -> detail(r, 2));
		server.route("api/index/activityInfo", this::activityInfo);
		server.route("api/common/share", r -> server.state.share);
	}

	/**
	 * The nearest city to lat/lng (type.OpenCityType: city_id 0 when not open), and the open cities
	 * by letter, those whose name holds the keyword where one is given.
	 */
	private Object gpsCity(Request r) {
		Area nearest = nearest(r);
		String keyword = r.str("keyword");
		List<Object> hot = new ArrayList<Object>();
		Map<String, List<Object>> letters = new TreeMap<String, List<Object>>();
		for (Area province : server.state.pca) {
			for (Area city : province.children) {
				if (city.first != null && city.name.contains(keyword)) {
					letters.computeIfAbsent(city.first, k -> new ArrayList<Object>())
							.add(map("id", city.id, "name", city.name, "first", city.first));
					if (city.hot == 1) {
						hot.add(map("id", city.id, "name", city.name));
					}
				}
			}
		}
		List<Object> open = new ArrayList<Object>();
		for (Map.Entry<String, List<Object>> letter : letters.entrySet()) {
			open.add(map("id", open.size() + 1, "name", letter.getKey(), "first", letter.getKey(), "items", letter.getValue()));
		}
		Object current = nearest == null ? map("city_id", 0, "name", "无法定位")
				: map("city_id", nearest.first == null ? 0 : nearest.id, "name", nearest.name);
		return map("currentCity", current, "hotCity", hot, "openCity", open);
	}

	/** The city nearest to the request's lat/lng, within CITY_RADIUS of its centre, or null. */
	private Area nearest(Request r) {
		double lat = r.dbl("lat"), lng = r.dbl("lng");
		Area nearest = null;
		double best = CITY_RADIUS;
		for (Area province : server.state.pca) {
			for (Area city : province.children) {
				double distance = km(lat, lng, city.lat, city.lng);
				if (distance < best) {
					best = distance;
					nearest = city;
				}
			}
		}
		return nearest;
	}

	/** Great-circle distance in km; infinite without a usable position (none, or 0,0). */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		if (Double.isNaN(lat1) || Double.isNaN(lng1) || (lat1 == 0 && lng1 == 0)) {
			return Double.POSITIVE_INFINITY;
		}
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private static int shopType(Request r) throws Fail {
		int type = r.num("type", 0);
		if (type != 1 && type != 2) {
			throw new Fail("类型错误");
		}
		return type;
	}

	/** Home feed (type.HomeType) of a type, local ones in the city: banners, best sellers, newest, events. */
	private Object index(Request r) throws Fail {
		int type = shopType(r), city = r.num("city_id", 0);
		List<Good> goods = new ArrayList<Good>();
		for (Good good : server.state.goods) {
			if (good.type == type && (type == 2 || server.state.shop(good.shop).city_id == city)) {
				goods.add(good);
			}
		}
		goods.sort(Comparator.comparingInt((Good g) -> g.sales_num).reversed());
		List<Object> hot = homeGoods(goods);
		goods.sort(Comparator.comparing((Good g) -> g.created_at).reversed());
		List<Object> events = new ArrayList<Object>();
		for (Event event : server.state.events) {
			if (event.type == type && (type == 2 || event.city_id == 0 || event.city_id == city)) {
				events.add(map("id", event.id, "title", event.title, "sub_title", event.sub_title, "pics", event.pics,
						"image", event.pics.split(",")[0], "type", event.type));
			}
		}
		return map("ad", banners("home", type, city), "hot", hot, "newList", homeGoods(goods), "activityList", events);
	}

	private static List<Object> homeGoods(List<Good> goods) {
		List<Object> list = new ArrayList<Object>();
		for (Good good : goods.subList(0, Math.min(FEED_SIZE, goods.size()))) {
			list.add(map("id", good.uuid, "good_uuid", good.uuid, "good_price", good.price, "image", good.pics.get(0),
					"picture", good.pics.get(0), "name", good.name, "sub_title", good.sub_name,
					"sales_num", good.sales_num + "", "good_type", good.type + "", "type", good.type));
		}
		return list;
	}

	/** Banners (type.HomeBanner) of a place and type, in the city or for all cities. */
	private List<Object> banners(String place, int type, int city) {
		List<Object> list = new ArrayList<Object>();
		for (Banner banner : server.state.banners) {
			if (banner.place.equals(place) && banner.shop_type == type && (banner.city_id == 0 || banner.city_id == city)) {
				list.add(map("id", banner.id, "image", banner.image, "picture", banner.image, "title", banner.title,
						"content", banner.content, "type", banner.type, "category", banner.category, "status", 1));
			}
		}
		return list;
	}

	/** The areas of a city (type.SortType). */
	private Object areaList(Request r) throws Fail {
		int id = r.num("city_id", 0);
		Area city = server.state.area(id);
		if (city == null || server.state.parent(id) == null || server.state.parent(server.state.parent(id).id) != null) {
			throw new Fail("城市不存在");
		}
		List<Object> list = new ArrayList<Object>();
		for (Area area : city.children) {
			list.add(map("id", area.id, "name", area.name));
		}
		return list;
	}

	/**
	 * A page of goods (type.ShopListType) in a category (0: all; a parent takes its children's) and,
	 * for local goods, an area (0: all of the open city that getGpsCity finds for lat/lng), ordered
	 * by order_type. Local: 0 default, 1 nearest to lat/lng, 2 cheapest, 3 best selling. Mall: 1
	 * default, 2/3 sales up/down, 4/5 price up/down.
	 */
	private Object goodList(Request r, int type) {
		int category = r.num("category_id", 0), area = r.num("area_id", 0);
		Area city = type == 1 ? nearest(r) : null;
		int cityId = city == null || city.first == null ? 0 : city.id;
		List<Good> goods = new ArrayList<Good>();
		for (Good good : server.state.goods) {
			Shop shop = server.state.shop(good.shop);
			if (good.type == type && inCategory(good, category)
					&& (area == 0 ? type == 2 || shop.city_id == cityId : shop.area_id == area)) {
				goods.add(good);
			}
		}
		Comparator<Good> sales = Comparator.comparingInt((Good g) -> g.sales_num);
		Comparator<Good> price = Comparator.comparingDouble((Good g) -> Double.parseDouble(g.price));
		int order = r.num("order_type", 0);
		if (type == 1 && order == 1) {
			double lat = r.dbl("lat"), lng = r.dbl("lng");
			goods.sort(Comparator.comparingDouble((Good g) -> {
				Shop shop = server.state.shop(g.shop);
				return km(lat, lng, shop.lat, shop.lng);
			}));
		} else if (type == 1 && order == 2 || type == 2 && order == 4) {
			goods.sort(price);
		} else if (type == 2 && order == 5) {
			goods.sort(price.reversed());
		} else if (type == 2 && order == 2) {
			goods.sort(sales);
		} else if (order == 3) {
			goods.sort(sales.reversed());
		}
		return page(r, goods);
	}

	private boolean inCategory(Good good, int category) {
		if (category == 0 || good.category_id == category) {
			return true;
		}
		for (Category parent : server.state.categories.get(good.type + "")) {
			if (parent.id == category && parent.children != null) {
				for (Category child : parent.children) {
					if (child.id == good.category_id) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** The page of goods the request's page and limit ask for (type.ShopListType). */
	private static Map<String, Object> page(Request r, List<Good> goods) {
		int page = Math.max(1, r.num("page", 1)), limit = r.num("limit", 10);
		if (limit <= 0) {
			limit = 10;
		}
		int from = Math.min(goods.size(), (page - 1) * limit), to = Math.min(goods.size(), from + limit);
		return map("page", page, "more", to < goods.size() ? 1 : 0, "items", items(goods.subList(from, to)));
	}

	private static List<Object> items(List<Good> goods) {
		List<Object> list = new ArrayList<Object>();
		for (Good good : goods) {
			list.add(map("uuid", good.uuid, "picture", good.pics.get(0), "image", good.pics.get(0), "name", good.name,
					"sales_num", good.sales_num + "", "good_price", good.price));
		}
		return list;
	}

	/** Goods of a type whose name, subtitle or shop name holds the keyword, a page of them, and the best sellers to recommend. */
	private Object search(Request r, int type) {
		String keyword = r.str("keyword").toLowerCase(Locale.ROOT);
		List<Good> found = new ArrayList<Good>(), recommend = new ArrayList<Good>();
		for (Good good : server.state.goods) {
			if (good.type != type) {
				continue;
			}
			recommend.add(good);
			String text = (good.name + " " + good.sub_name + " " + server.state.shop(good.shop).shop_name).toLowerCase(Locale.ROOT);
			if (!keyword.isEmpty() && text.contains(keyword)) {
				found.add(good);
			}
		}
		recommend.sort(Comparator.comparingInt((Good g) -> g.sales_num).reversed());
		Map<String, Object> answer = page(r, found);
		answer.put("recommend", items(recommend.subList(0, Math.min(4, recommend.size()))));
		return answer;
	}

	/** One goods item (type.ShopCityViewType) with its shop, specs, distance and, when signed in, collected/bought. */
	private Object detail(Request r, int type) throws Fail {
		State state = server.state;
		User user = r.str("token").isEmpty() ? null : UserRoutes.signedIn(state, r);
		Good good = state.good(r.str("good_uuid"));
		if (good == null || good.type != type) {
			throw new Fail("商品不存在或已下架");
		}
		Shop shop = state.shop(good.shop);
		Map<String, Object> d = map("uuid", good.uuid, "id", good.uuid, "s_uuid", shop.s_uuid, "shop_name", shop.shop_name,
				"tel", shop.tel, "address", shop.address, "shop_url", shop.shop_url, "name", good.name,
				"sub_name", good.sub_name, "type", type + "", "good_type", type + "", "category_id", good.category_id + "",
				"category_fid", categoryParent(good) + "", "good_price", good.price, "old_price", good.old_price,
				"sales_num", good.sales_num + "", "share_num", good.share_num + "", "stock", good.stock, "status", "1",
				"desc", good.desc, "pics", String.join(",", good.pics), "picture", good.pics.get(0), "picsArr", good.pics,
				"descPics", good.descPics, "desc_pics", "", "created_at", good.created_at,
				"is_spec", good.skus.isEmpty() ? 0 : 1, "spec_detail", good.specs, "specArr", good.skus,
				"is_collect", user != null && user.collects.contains(good.uuid) ? 1 : 0,
				"is_buy", user != null && user.bought.contains(good.uuid) ? 1 : 0);
		double total = 0;
		for (int i = 0; i < 3; i++) {
			d.put("brokerage" + (i + 1), good.brokerage[i]);
			total += Double.parseDouble(good.brokerage[i]);
		}
		d.put("brokerage", String.format(Locale.ROOT, "%.2f", total));
		if (type == 1) {
			Area province = state.parent(shop.city_id);
			d.putAll(map("province_id", province.id + "", "province", province.name, "city_id", shop.city_id + "",
					"city", state.area(shop.city_id).name, "area_id", shop.area_id + "", "lat", shop.lat + "",
					"lng", shop.lng + "", "start_time", good.start_time, "end_time", good.end_time));
			double km = km(r.dbl("lat"), r.dbl("lng"), shop.lat, shop.lng);
			if (km != Double.POSITIVE_INFINITY) {
				d.put("distance", String.format(Locale.ROOT, "%.2f", km));
			}
		} else {
			d.putAll(map("province", good.province, "city", good.city));
		}
		return d;
	}

	private int categoryParent(Good good) {
		for (Category parent : server.state.categories.get(good.type + "")) {
			for (Category child : parent.children) {
				if (child.id == good.category_id) {
					return parent.id;
				}
			}
		}
		return 0;
	}

	/** An event (type.EventListType) with its goods. */
	private Object activityInfo(Request r) throws Fail {
		for (Event event : server.state.events) {
			if (event.id.equals(r.str("id"))) {
				List<Object> goods = new ArrayList<Object>();
				for (String uuid : event.goods) {
					Good good = server.state.good(uuid);
					goods.add(map("good_uuid", good.uuid, "good_price", good.price, "image", good.pics.get(0),
							"picture", good.pics.get(0), "name", good.name, "sales_num", good.sales_num + "",
							"type", good.type + ""));
				}
				return map("id", event.id, "title", event.title, "sub_title", event.sub_title, "pics", event.pics,
						"image", event.pics.split(",")[0], "goodList", goods);
			}
		}
		throw new Fail("活动不存在");
	}
}
