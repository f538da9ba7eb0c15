/*
 * Part of the stand-in for the shop's API server: users, SMS codes and tokens — sign up, sign in,
 * passwords, pay password, profile, avatar and picture uploads.
 */
package com.selmerix.fox.server;

import com.google.gson.JsonObject;
import com.selmerix.fox.server.FoxServer.Fail;
import com.selmerix.fox.server.FoxServer.Request;
import com.selmerix.fox.server.State.Area;
import com.selmerix.fox.server.State.Code;
import com.selmerix.fox.server.State.User;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.UUID;

import static com.selmerix.fox.server.FoxServer.map;

public class UserRoutes {
	/** The salt of getCode's signature s = MD5(mobile + salt): the value of Api's code field. */
	static final String SIGN_SALT = "YOUR_SIGN_SALT";
	/** How long an SMS code stays valid. */
	static final long CODE_LIFE = 10 * 60 * 1000L;

	private final FoxServer server;
	private final SecureRandom random = new SecureRandom();

	UserRoutes(FoxServer server) {
		this.server = server;
		server.route("api/common/getCode", this::getCode);
		server.route("api/user/signUp", this::signUp);
		server.route("api/user/signIn", this::signIn);
		server.route("api/user/resetPwd", this::resetPwd);
		server.route("api/user/info", r -> info(server.state, signedIn(server.state, r)));
		server.route("api/user/updateInfo", this::updateInfo);
		server.route("api/user/updatePwd", this::updatePwd);
		server.route("api/user/updatePayPwd", this::updatePayPwd);
		server.route("api/user/isSettingPayPwd", r -> map("flag", signedIn(server.state, r).pay_pwd.isEmpty() ? 0 : 1));
		server.route("api/user/updateAvatar", this::updateAvatar);
		server.route("api/common/upload", this::upload);
	}

	/** The user of the request's token; without one, or with an unknown one, it fails with 登录. */
	static User signedIn(State state, Request request) throws Fail {
		if (request.str("token").isEmpty()) {
			throw new Fail("请先登录");
		}
		User user = state.userByToken(request.str("token"));
		if (user == null) {
			throw new Fail("登录已失效，请重新登录");
		}
		return user;
	}

	/** The profile as info answers it (type.UserResponse), with the region's names and the auth state. */
	static JsonObject info(State state, User user) {
		JsonObject info = FoxServer.GSON.toJsonTree(user).getAsJsonObject();
		for (String secret : new String[] {"password", "pay_pwd", "collects", "bought", "real_name", "id_card", "email", "auth_at", "auth_end"}) {
			info.remove(secret);
		}
		info.addProperty("u_uuid", user.uuid);
		info.addProperty("uid", user.uuid);
		info.addProperty("avatar", user.image);
		info.addProperty("province", name(state.area(user.province_id)));
		info.addProperty("city", name(state.area(user.city_id)));
		info.addProperty("area", name(state.area(user.area_id)));
		boolean due = user.auth_end == null
				|| LocalDateTime.parse(user.auth_end.replace(' ', 'T')).isBefore(LocalDateTime.now().plusDays(30));
		info.add("authInfo", FoxServer.GSON.toJsonTree(map("status", user.flag + "", "real_name", user.real_name,
				"id_card", user.id_card, "email", user.email, "created_at", user.auth_at, "end_time", user.auth_end,
				"needAuthPrice", due ? 1 : 0)));
		return info;
	}

	private static String name(Area area) {
		return area == null ? "" : area.name;
	}

	/** Sends a 6-digit code (to the log) when the signature holds; type 2 is for a new number. */
	private Object getCode(Request r) throws Fail {
		String mobile = r.str("mobile");
		if (!md5(mobile + SIGN_SALT).equalsIgnoreCase(r.str("s"))) {
			throw new Fail("签名错误");
		}
		checkMobile(mobile);
		boolean registered = server.state.user(mobile) != null;
		if (r.num("type", 1) == 2 && registered) {
			throw new Fail("该手机号已注册");
		}
		if (r.num("type", 1) != 2 && !registered) {
			throw new Fail("该手机号未注册");
		}
		Code code = new Code();
		code.code = String.format("%06d", random.nextInt(1000000));
		code.expires = System.currentTimeMillis() + CODE_LIFE;
		server.state.codes.put(mobile, code);
		FoxServer.log("SMS to " + mobile + ": 验证码 " + code.code + "，10分钟内有效");
		return map("message", "验证码已发送，请注意查收");
	}

	private Object signUp(Request r) throws Fail {
		String tel = r.str("tel");
		checkMobile(tel);
		if (server.state.user(tel) != null) {
			throw new Fail("该手机号已注册");
		}
		checkPassword(r.str("password"), r.str("rpassword"));
		useCode(tel, r.str("code"));
		User user = new User();
		user.uuid = UUID.randomUUID().toString().replace("-", "");
		user.account = tel;
		user.password = r.str("password");
		server.state.users.add(user);
		return signedInfo(user);
	}

	private Object signIn(Request r) throws Fail {
		User user = server.state.user(r.str("tel"));
		if (user == null || !user.password.equals(r.str("password"))) {
			throw new Fail("账号或密码错误");
		}
		return signedInfo(user);
	}

	/** The profile with a new token for the user. */
	private JsonObject signedInfo(User user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		server.state.tokens.put(token, user.uuid);
		JsonObject info = info(server.state, user);
		info.addProperty("token", token);
		return info;
	}

	private Object resetPwd(Request r) throws Fail {
		User user = server.state.user(r.str("tel"));
		if (user == null) {
			throw new Fail("该手机号未注册");
		}
		checkPassword(r.str("pwd"), r.str("rpwd"));
		useCode(user.account, r.str("code"));
		user.password = r.str("pwd");
		return map("message", "密码重置成功");
	}

	private Object updatePwd(Request r) throws Fail {
		User user = signedIn(server.state, r);
		checkPassword(r.str("pwd"), r.str("rpwd"));
		useCode(user.account, r.str("code"));
		user.password = r.str("pwd");
		return map("message", "密码修改成功");
	}

	private Object updatePayPwd(Request r) throws Fail {
		User user = signedIn(server.state, r);
		if (!r.str("pwd").matches("\\d{6}")) {
			throw new Fail("支付密码须为6位数字");
		}
		if (!r.str("pwd").equals(r.str("rpwd"))) {
			throw new Fail("两次密码不一致");
		}
		useCode(user.account, r.str("code"));
		user.pay_pwd = r.str("pwd");
		return map("message", "支付密码设置成功");
	}

	/** Nick, sex (0/1/2) and region; the region's ids must nest (0: not chosen). */
	private Object updateInfo(Request r) throws Fail {
		User user = signedIn(server.state, r);
		String sex = r.str("sex").isEmpty() ? "0" : r.str("sex");
		if (!sex.matches("[012]")) {
			throw new Fail("性别有误");
		}
		int province = r.num("province_id", 0), city = r.num("city_id", 0), area = r.num("area_id", 0);
		State state = server.state;
		boolean nested = province == 0 ? city == 0 && area == 0
				: state.area(province) != null && state.parent(province) == null
						&& (city == 0 ? area == 0 : state.parent(city) == state.area(province)
								&& (area == 0 || state.parent(area) == state.area(city)));
		if (!nested) {
			throw new Fail("地区信息有误");
		}
		user.nick = r.str("nick");
		user.sex = sex;
		user.province_id = province;
		user.city_id = city;
		user.area_id = area;
		return info(state, user);
	}

	private Object updateAvatar(Request r) throws Fail {
		User user = signedIn(server.state, r);
		if (r.file("avatar") == null || r.file("avatar").length == 0) {
			throw new Fail("请选择头像");
		}
		user.image = server.state.host + "/media/avatar/" + (++server.state.uploads) + ".jpg";
		return map("image", user.image);
	}

	/** A picture for an after-sale request or the real-name auth; answers its path. */
	private Object upload(Request r) throws Fail {
		signedIn(server.state, r);
		if (r.file("userfile") == null || r.file("userfile").length == 0) {
			throw new Fail("请选择图片");
		}
		return map("path", server.state.host + "/media/upload/" + (++server.state.uploads) + ".jpg");
	}

	private static void checkMobile(String mobile) throws Fail {
		if (!mobile.matches("1\\d{10}")) {
			throw new Fail("请输入正确的手机号");
		}
	}

	private static void checkPassword(String pwd, String again) throws Fail {
		if (pwd.length() < 6) {
			throw new Fail("密码不能少于6位");
		}
		if (!pwd.equals(again)) {
			throw new Fail("两次密码不一致");
		}
	}

	/** Checks the code last sent to the mobile number and uses it up. */
	private void useCode(String mobile, String given) throws Fail {
		Code code = server.state.codes.get(mobile);
		if (code == null || !code.code.equals(given)) {
			throw new Fail("验证码错误");
		}
		if (System.currentTimeMillis() > code.expires) {
			throw new Fail("验证码已过期，请重新获取");
		}
		server.state.codes.remove(mobile);
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
