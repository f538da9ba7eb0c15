/*
 * Part of the stand-in for the shop's API server: a user's favourites and shared goods, the
 * recommenders (荐客: a user joins with a recommender's code, his mobile number) and the real-name
 * auth with its fee. User.flag is the auth state: 0 none, 1 submitted and the fee unpaid, 2 under
 * review, 3 approved. The fee goes to WeChat or Alipay, which answer unpaid, so it stays at 1.
 */
package com.selmerix.fox.server;

import com.selmerix.fox.server.FoxServer.Fail;
import com.selmerix.fox.server.FoxServer.Request;
import com.selmerix.fox.server.State.AuthPayment;
import com.selmerix.fox.server.State.Good;
import com.selmerix.fox.server.State.Recommend;
import com.selmerix.fox.server.State.RecommendRequest;
import com.selmerix.fox.server.State.Shared;
import com.selmerix.fox.server.State.User;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import static com.selmerix.fox.server.AccountRoutes.id;
import static com.selmerix.fox.server.AccountRoutes.now;
import static com.selmerix.fox.server.AccountRoutes.page;
import static com.selmerix.fox.server.FoxServer.map;
import static com.selmerix.fox.server.UserRoutes.signedIn;

public class MemberRoutes {
	private final FoxServer server;

	MemberRoutes(FoxServer server) {
		this.server = server;
		server.route("api/user/myCollectList", this::collectList);
		server.route("api/user/delMyCollect", r -> {
			signedIn(server.state, r).collects.clear();
			return map("message", "清空成功");
		});
		server.route("api/user/shareGoodList", this::shareGoodList);
		server.route("api/user/isSubmitAuth", r -> map("flag", signedIn(server.state, r).flag));
		server.route("api/user/verifyAccountCode", this::verifyAccountCode);
		server.route("api/user/submitRecommend", this::submitRecommend);
		server.route("api/user/recommendList", this::recommendList);
		server.route("api/user/userAuth", this::userAuth);
		server.route("api/user/authPrice", r -> map("price", server.state.authPrice));
		server.route("api/user/authPay", r -> authPay(r, false));
		server.route("api/user/authRePay", r -> authPay(r, true));
	}

	/** The goods the user collected, last collected first, a page of them (type.FavGoodsType). */
	private Object collectList(Request r) throws Fail {
		List<Object> list = new ArrayList<Object>();
		for (String uuid : signedIn(server.state, r).collects) {
			Good good = server.state.good(uuid);
			if (good != null) {
				list.add(0, map("id", good.uuid, "good_uuid", good.uuid, "good_price", good.price, "name", good.name,
						"good_type", good.type, "image", good.pics.get(0), "picture", good.pics.get(0)));
			}
		}
		return page(r, list);
	}

	/** The goods the user shared, last shared first, with what the shares earned (type.ShareListType). */
	private Object shareGoodList(Request r) throws Fail {
		User user = signedIn(server.state, r);
		List<Object> list = new ArrayList<Object>();
		for (Shared s : server.state.shared) {
			Good good = server.state.good(s.good);
			if (s.user.equals(user.uuid) && good != null) {
				list.add(0, map("uid", user.uuid, "type", good.type + "", "good_uuid", good.uuid, "good_type", good.type + "",
						"good_price", good.price, "sales_price", good.price, "good_name", good.name,
						"is_buy", user.bought.contains(good.uuid) ? "1" : "0", "price", s.price));
			}
		}
		return page(r, list);
	}

	/** An approved recommender by his code (his mobile number), not the user himself. */
	private User recommender(User user, String code, String unknown) throws Fail {
		User found = server.state.user(code);
		if (found == user) {
			throw new Fail("不能填写自己的享福码");
		}
		if (found == null || found.flag != 3) {
			throw new Fail(unknown);
		}
		return found;
	}

	/** The account (mobile number) of the user with this uuid, or "". */
	private String account(String uuid) {
		for (User user : server.state.users) {
			if (user.uuid.equals(uuid)) {
				return user.account;
			}
		}
		return "";
	}

	private Object verifyAccountCode(Request r) throws Fail {
		User user = signedIn(server.state, r);
		if (r.str("code").isEmpty()) {
			throw new Fail("请输入享福码");
		}
		return map("message", "验证成功", "r_uuid", recommender(user, r.str("code"), "享福码不存在").uuid);
	}

	/** Asks a recommender, by his mobile number, for his code. */
	private Object submitRecommend(Request r) throws Fail {
		User user = signedIn(server.state, r);
		AccountRoutes.checkMobile(r.str("tel"));
		recommender(user, r.str("tel"), "该手机号还不是荐客");
		RecommendRequest request = new RecommendRequest();
		request.user = user.uuid;
		request.tel = r.str("tel");
		request.created_at = now();
		server.state.recommendRequests.add(request);
		return map("message", "申请已发送");
	}

	/** The users who joined through the user's code, last first: their sales and what they earned him (type.ShareListType). */
	private Object recommendList(Request r) throws Fail {
		User user = signedIn(server.state, r);
		List<Object> list = new ArrayList<Object>();
		for (Recommend rec : server.state.recommends) {
			User joined = server.state.user(account(rec.uuid));
			if (rec.r_uuid.equals(user.uuid) && joined != null) {
				list.add(0, map("uid", joined.nick.isEmpty() ? joined.account : joined.nick, "sales_price", rec.sales_price, "price", rec.price));
			}
		}
		return page(r, list);
	}

	/** Takes the real-name details and the three ID pictures; the fee is then due (flag 1). */
	private Object userAuth(Request r) throws Fail {
		User user = signedIn(server.state, r);
		if (user.flag != 0) {
			throw new Fail("已提交认证信息");
		}
		if (r.str("real_name").isEmpty()) {
			throw new Fail("请填写姓名");
		}
		if (!r.str("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new Fail("邮箱格式不正确");
		}
		if (!r.str("id_card").matches("\\d{17}[\\dXx]")) {
			throw new Fail("身份证号码格式不正确");
		}
		if (r.str("picture1").isEmpty() || r.str("picture2").isEmpty() || r.str("picture3").isEmpty()) {
			throw new Fail("请上传身份证照片");
		}
		User by = r.str("r_uuid").isEmpty() ? null : recommender(user, account(r.str("r_uuid")), "推荐人不存在");
		user.real_name = r.str("real_name");
		user.id_card = r.str("id_card");
		user.email = r.str("email");
		user.auth_at = now();
		user.flag = 1;
		if (by != null) {
			Recommend rec = new Recommend();
			rec.uuid = user.uuid;
			rec.r_uuid = by.uuid;
			rec.created_at = now();
			server.state.recommends.add(rec);
			by.r_num++;
		}
		return map("message", "提交成功");
	}

	/**
	 * Hands out the payinfo for the auth fee (renew: a recommender's renewal when due): WeChat's
	 * (pay_type 1, a type.OrderWechatPayResponse) or Alipay's (2, an order string).
	 */
	private Object authPay(Request r, boolean renew) throws Fail {
		User user = signedIn(server.state, r);
		if (renew && user.flag != 3) {
			throw new Fail("您还不是荐客");
		}
		if (renew && LocalDateTime.parse(user.auth_end.replace(' ', 'T')).isAfter(LocalDateTime.now().plusDays(30))) {
			throw new Fail("到期时间还早，可以继续使用");
		}
		if (!renew && user.flag != 1) {
			throw new Fail(user.flag == 0 ? "请先提交认证信息" : "认证费用已支付");
		}
		BigDecimal price = new BigDecimal(server.state.authPrice);
		try {
			if (price.compareTo(new BigDecimal(r.str("pay_price"))) != 0) {
				throw new Fail("支付金额有误");
			}
		} catch (NumberFormatException e) {
			throw new Fail("支付金额有误");
		}
		int type = r.num("pay_type", 0);
		if (type != 1 && type != 2) {
			throw new Fail("请选择支付方式");
		}
		AuthPayment pay = new AuthPayment();
		pay.sn = "A" + System.currentTimeMillis() + id().substring(0, 4);
		pay.user = user.uuid;
		pay.price = server.state.authPrice;
		pay.pay_type = type;
		pay.renew = renew;
		pay.created_at = now();
		server.state.authPayments.add(pay);
		return map("payinfo", OrderRoutes.payinfo(type == 1 ? 2 : 3, pay.sn, pay.price, "荐客认证费"));
	}
}
