/*
 * Part of the stand-in for the shop's API server: a user's delivery addresses (one of them the
 * default), Alipay accounts, the balance record and withdrawals to Alipay.
 */
package com.selmerix.fox.server;

import com.selmerix.fox.server.FoxServer.Fail;
import com.selmerix.fox.server.FoxServer.Request;
import com.selmerix.fox.server.State.Address;
import com.selmerix.fox.server.State.AliPay;
import com.selmerix.fox.server.State.Area;
import com.selmerix.fox.server.State.Code;
import com.selmerix.fox.server.State.Encashment;
import com.selmerix.fox.server.State.Record;
import com.selmerix.fox.server.State.User;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static com.selmerix.fox.server.FoxServer.map;
import static com.selmerix.fox.server.UserRoutes.signedIn;

public class AccountRoutes {
	/** The least amount a withdrawal may take. */
	static final BigDecimal LEAST_WITHDRAWAL = new BigDecimal("5");

	private final FoxServer server;

	AccountRoutes(FoxServer server) {
		this.server = server;
		server.route("api/user/getAddressList", this::addressList);
		server.route("api/user/addAddress", r -> saveAddress(r, null));
		server.route("api/user/editAddress", r -> saveAddress(r, address(signedIn(server.state, r), r.str("id"))));
		server.route("api/user/delAddress", this::delAddress);
		server.route("api/user/aliPayList", this::aliPayList);
		server.route("api/user/addAliPay", this::addAliPay);
		server.route("api/user/delAlipay", this::delAlipay);
		server.route("api/user/currencyList", this::currencyList);
		server.route("api/user/encashment", this::encashment);
		server.route("api/user/encashmentList", this::encashmentList);
	}

	/** The user's addresses (type.AddressType), with their region's names. */
	private Object addressList(Request r) throws Fail {
		List<Object> list = new ArrayList<Object>();
		for (Address a : signedIn(server.state, r).addresses) {
			list.add(map("id", a.id, "name", a.name, "tel", a.tel, "province", name(a.province_id), "city", name(a.city_id),
					"area", name(a.area_id), "address", a.address, "is_default", a.is_default + "",
					"province_id", a.province_id + "", "city_id", a.city_id + "", "area_id", a.area_id + ""));
		}
		return list;
	}

	private String name(int area) {
		Area found = server.state.area(area);
		return found == null ? "" : found.name;
	}

	private static Address address(User user, String id) throws Fail {
		for (Address a : user.addresses) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		throw new Fail("收货地址不存在");
	}

	/** Adds an address (editing null) or changes one; the region must nest (area 0 for a city without areas). */
	private Object saveAddress(Request r, Address editing) throws Fail {
		User user = signedIn(server.state, r);
		State state = server.state;
		if (r.str("name").isEmpty()) {
			throw new Fail("请输入收货人姓名");
		}
		checkMobile(r.str("tel"));
		int province = r.num("province_id", 0), city = r.num("city_id", 0), area = r.num("area_id", 0);
		boolean nested = state.area(province) != null && state.parent(province) == null && state.parent(city) == state.area(province)
				&& (area == 0 ? state.area(city).children.isEmpty() : state.parent(area) == state.area(city));
		if (!nested) {
			throw new Fail("请选择所在地区");
		}
		if (r.str("address").isEmpty()) {
			throw new Fail("请输入详细地址");
		}
		Address a = editing;
		if (a == null) {
			a = new Address();
			a.id = "a" + id();
			user.addresses.add(a);
		}
		a.name = r.str("name");
		a.tel = r.str("tel");
		a.province_id = province;
		a.city_id = city;
		a.area_id = area;
		a.address = r.str("address");
		a.is_default = "1".equals(r.str("is_default")) ? 1 : 0;
		keepOneDefault(user, a);
		return map("id", a.id);
	}

	/** A default address the user chose clears the others; without one, the first address is the default. */
	private static void keepOneDefault(User user, Address chosen) {
		boolean any = false;
		for (Address a : user.addresses) {
			if (chosen != null && chosen.is_default == 1 && a != chosen) {
				a.is_default = 0;
			}
			any |= a.is_default == 1;
		}
		if (!any && !user.addresses.isEmpty()) {
			user.addresses.get(0).is_default = 1;
		}
	}

	private Object delAddress(Request r) throws Fail {
		User user = signedIn(server.state, r);
		user.addresses.remove(address(user, r.str("id")));
		keepOneDefault(user, null);
		return map("message", "删除成功");
	}

	/** The user's Alipay accounts (type.Card). */
	private Object aliPayList(Request r) throws Fail {
		User user = signedIn(server.state, r);
		List<Object> list = new ArrayList<Object>();
		for (AliPay p : server.state.alipays) {
			if (p.user.equals(user.uuid)) {
				list.add(map("id", p.id, "ali_name", p.ali_name, "ali_account", p.ali_account));
			}
		}
		return list;
	}

	/** Adds an Alipay account (a mobile number or an e-mail address) with the SMS code sent to the user's mobile. */
	private Object addAliPay(Request r) throws Fail {
		User user = signedIn(server.state, r);
		String name = r.str("ali_name"), account = r.str("ali_account");
		if (name.isEmpty()) {
			throw new Fail("请填写姓名");
		}
		if (!account.matches("1\\d{10}|[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new Fail("请填写正确的支付宝账号");
		}
		for (AliPay p : server.state.alipays) {
			if (p.user.equals(user.uuid) && p.ali_account.equals(account)) {
				throw new Fail("该支付宝账号已添加");
			}
		}
		Code code = server.state.codes.get(user.account);
		if (code == null || !code.code.equals(r.str("code")) || System.currentTimeMillis() > code.expires) {
			throw new Fail("验证码错误");
		}
		server.state.codes.remove(user.account);
		AliPay p = new AliPay();
		p.id = "p" + id();
		p.user = user.uuid;
		p.ali_name = name;
		p.ali_account = account;
		server.state.alipays.add(p);
		return map("id", p.id);
	}

	private Object delAlipay(Request r) throws Fail {
		User user = signedIn(server.state, r);
		if (!server.state.alipays.removeIf(p -> p.user.equals(user.uuid) && p.id.equals(r.str("id")))) {
			throw new Fail("支付宝账号不存在");
		}
		return map("message", "删除成功");
	}

	/** The balance record, newest first (type.BalanceListType). */
	private Object currencyList(Request r) throws Fail {
		List<Record> records = new ArrayList<Record>(signedIn(server.state, r).records);
		Collections.reverse(records);
		return map("items", records);
	}

	/** Withdraws to an Alipay account: checks the pay password and the balance, takes the amount off and records both. */
	private Object encashment(Request r) throws Fail {
		User user = signedIn(server.state, r);
		if (user.pay_pwd.isEmpty()) {
			throw new Fail("请先设置支付密码");
		}
		if (!user.pay_pwd.equals(r.str("pay_pwd"))) {
			throw new Fail("支付密码错误");
		}
		if (r.str("ali_account").isEmpty()) {
			throw new Fail("请选择提现账户");
		}
		BigDecimal value;
		try {
			value = new BigDecimal(r.str("value"));
		} catch (NumberFormatException e) {
			throw new Fail("请填写提现金额");
		}
		if (value.compareTo(LEAST_WITHDRAWAL) < 0) {
			throw new Fail("提现金额不能少于5元");
		}
		BigDecimal balance = new BigDecimal(user.currency);
		if (value.compareTo(balance) > 0) {
			throw new Fail("余额不足");
		}
		user.currency = money(balance.subtract(value));
		Encashment e = new Encashment();
		e.id = "e" + id();
		e.user = user.uuid;
		e.value = money(value);
		e.ali_name = r.str("ali_name");
		e.ali_account = r.str("ali_account");
		e.created_at = now();
		server.state.encashments.add(e);
		record(user, 2, "提现到支付宝 " + e.ali_account, value);
		return map("message", "提现申请已提交");
	}

	/** The user's withdrawals, newest first, a page of them (type.TixianType). */
	private Object encashmentList(Request r) throws Fail {
		User user = signedIn(server.state, r);
		List<Object> list = new ArrayList<Object>();
		for (Encashment e : server.state.encashments) {
			if (e.user.equals(user.uuid)) {
				list.add(0, map("status", e.status, "created_at", e.created_at, "value", e.value, "bank", "支付宝",
						"bank_carder", e.ali_name, "bank_card", e.ali_account));
			}
		}
		return page(r, list);
	}

	/** Adds a change of the balance (type 1 in, 2 out) to the user's record. */
	static void record(User user, int type, String detail, BigDecimal value) {
		Record record = new Record();
		record.id = "r" + id();
		record.type = type;
		record.detail = detail;
		record.value = money(value);
		record.created_at = now();
		user.records.add(record);
	}

	/** The page of items the request's page and limit ask for. */
	static Map<String, Object> page(Request r, List<?> items) {
		int limit = r.num("limit", 10) > 0 ? r.num("limit", 10) : 10;
		int from = Math.min(items.size(), (Math.max(1, r.num("page", 1)) - 1) * limit);
		int to = Math.min(items.size(), from + limit);
		return map("more", to < items.size() ? 1 : 0, "items", items.subList(from, to));
	}

	static void checkMobile(String mobile) throws Fail {
		if (!mobile.matches("1\\d{10}")) {
			throw new Fail("请输入正确的手机号");
		}
	}

	static String money(BigDecimal value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	static String id() {
		return UUID.randomUUID().toString().substring(0, 8);
	}
}
