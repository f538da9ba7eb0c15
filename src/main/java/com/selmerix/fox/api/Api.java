/*
 * Wraps the app's server endpoints, one method per call: each method puts its arguments into a
 * shared RequestParams and passes a relative path, those params and the inherited handler to
 * Client.get or Client.post. The constructor that takes a MainApplication seeds params with the
 * stored login token and records whether one was found. checkLogin reports that the token is
 * missing, and the two file-upload methods send nothing in that case. parse turns a response body
 * into the text of its "data" field, or throws ResponseException with the server's message unless
 * "success" is 1. Because params lives as long as the instance and nothing here removes a key,
 * values put by an earlier call stay in the params a later call sends.
 */
package com.selmerix.fox.api;

import android.text.TextUtils;

import com.selmerix.fox.MainApplication;
import com.loopj.android.http.RequestParams;
import com.mslibs.api.BaseApi;
import com.mslibs.api.CallBack;
import com.mslibs.api.ResponseException;
import com.mslibs.utils.MD5;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Api extends BaseApi {
	protected String TAG = "Api";
	
	/**
	 * Set only by the MainApplication constructor, when the app returns a non-empty token;
	 * checkLogin and the upload methods depend on it.
	 */
	boolean hastoken = false;
	/**
	 * One parameter set per instance, shared by every request method and never cleared in this
	 * class. A later put under the same key replaces the earlier value, so the constructor's
	 * "token" entry can be overwritten (see updatePush).
	 */
	private RequestParams params = new RequestParams();
	private MainApplication mApp;
	/**
	 * Appended to the mobile number before hashing in getCode; changing it changes every "s"
	 * signature sent.
	 */
	String signSalt = "YOUR_SIGN_SALT";
	
	/**
	 * A null mainApp leaves mApp unset and hastoken false, so the instance behaves exactly like
	 * one built with the no-argument constructor.
	 */
	public Api(CallBack callback,MainApplication mainApp) {
		super(callback);
		setLog(true);
		if (mainApp != null) {
			mApp = mainApp;
			String token = mApp.getToken();
			// Both null and "" count as no token: the "token" key is then never added and the
			// upload methods refuse to send.
			if (!TextUtils.isEmpty(token)) {
				hastoken = true;
				params.put("token", token);
			}
		}
	}
	
	/**
	 * Leaves params without a token and hastoken false, so checkLogin returns true and
	 * updateAvatar and upload send no request.
	 */
	public Api() {
		
	}
	
	/**
	 * Returns true when there is no token, so callers test !checkLogin() to mean "a token is
	 * present".
	 */
	public boolean checkLogin() {
		if (!hastoken && mCallBack != null) {
		}
		return !hastoken;
	}
	
	@Override
	public void onStart() {
		
	}
	
	@Override
	public void onSuccess() {
		
	}
	
	@Override
	public void onFailure(String msg, int code) {
		
	}
	
	/**
	 * Walks every top-level key rather than looking keys up directly, so key order in the body
	 * doesn't matter and unknown keys are ignored. Example: {"success":1,"data":{"id":3}} returns
	 * the text {"id":3}, while {"success":0,"message":"bad code"} throws ResponseException("bad
	 * code").
	 */
	@Override
	public String parse(String body) throws ResponseException, JSONException {
		JSONObject jobj = new JSONObject(body);
		Iterator<String> iterator = jobj.keys();
		int status = 0;
		String data = null;
		String msg = "";
		while (iterator.hasNext()) {
			String name = iterator.next();
			// getInt throws JSONException if "success" is present but not numeric, so such a body
			// fails before any status check.
			if (name.equals("success")) {
				status = jobj.getInt(name);
			} else if (name.equals("message")) {
				msg = jobj.getString(name);
			} else if (name.equals("data")) {
				// getString also accepts an object or array and returns its JSON text, so callers
				// receive raw JSON to parse themselves.
				data = jobj.getString(name);
			} else if(name.equals("code")){
				jobj.getInt(name);
			}
		}
		// A body with no "success" key keeps status at 0 and is rejected here. A rejected body
		// with no "message" throws with an empty message.
		if (status != 1) {
			throw new ResponseException(msg);
		}
		// Null when the body is a success but has no "data" key.
		return data;
	}
	
	public void test(String s) {
		
	}

	public void test() {
	}

	@Override
	public void start() {
		
	}

	@Override
	public void retry() {
		
	}
	
	/**
	 * The type value 1 is sent unchanged; it goes out together with the token if one was set.
	 */
	public void version() {
		params.put("type",1);
		Client.get("api/common/version", params, handler);
	}
	
	public void getGpsCity(String lat,String lng) {
		params.put("lat",lat);
		params.put("lng",lng);
		Client.get("api/common/getGpsCity", params, handler);
	}

	/** getGpsCity with the open cities narrowed to those whose name holds the keyword. */
	public void getGpsCity(String lat,String lng,String keyword) {
		// Put before delegating, so the two-argument getGpsCity sends it along with lat and lng in
		// the same request.
		params.put("keyword",keyword);
		getGpsCity(lat,lng);
	}
	
	public void index(String type,String city_id) {
		params.put("type",type);
		params.put("city_id",city_id);
		Client.get("api/index/index", params, handler);
	}
	
	public void share() {
		Client.get("api/common/share", params, handler);
	}
	
	/**
	 * Sends both city_id and city, so the request carries the city both as an id and as a name
	 * string.
	 */
	public void search(String lat,String lng,String keyword,String city_id,String type,String city) {
		params.put("lat",lat);
		params.put("lng",lng);
		params.put("keyword",keyword);
		params.put("city_id",city_id);
		params.put("type",type);
		params.put("city",city);
		Client.get("api/app/search", params, handler);
	}
	
	/**
	 * Sent by POST. The tel and password keys are shared with signUp and addAddress, so on a
	 * reused instance a later call replaces these values.
	 */
	public void signIn(String tel,String password) {
		params.put("tel",tel);
		params.put("password",password);
		Client.post("api/user/signIn", params, handler);
	}
	
	public void signUp(String tel,String password,String rpassword,String code) {
		params.put("tel",tel);
		params.put("password",password);
		params.put("rpassword",rpassword);
		params.put("code",code);
		Client.post("api/user/signUp", params, handler);
	}
	
	public void resetPwd(String tel,String pwd,String rpwd,String code) {
		params.put("tel",tel);
		params.put("pwd",pwd);
		params.put("rpwd",rpwd);
		params.put("code",code);
		Client.post("api/user/resetPwd", params, handler);
	}
	
	/**
	 * Only runs when a token is present. With an empty path the POST still goes out, just without
	 * the file part.
	 */
	public void updateAvatar(String avatar) {
		if (!checkLogin()) {
			if (!TextUtils.isEmpty(avatar)) {
				File myFile = new File(avatar); // 就是你要上传的文件
				try {
					// The part is always labelled image/jpeg whatever the file actually holds.
					params.put("avatar", myFile, "image/jpeg");
				} catch (FileNotFoundException e) {
					// A missing file is only logged; execution falls through and the POST is still
					// made without "avatar", so the server sees the request without an image.
					e.printStackTrace();
				}
			}
			Client.post("api/user/updateAvatar", params, handler);
		}
	}
	
	public void updatePayPwd(String pwd,String rpwd,String code) {
		params.put("pwd",pwd);
		params.put("rpwd",rpwd);
		params.put("code",code);
		Client.post("api/user/updatePayPwd", params, handler);
	}
	
	public void updatePwd(String pwd,String rpwd,String code) {
		params.put("pwd",pwd);
		params.put("rpwd",rpwd);
		params.put("code",code);
		Client.post("api/user/updatePwd", params, handler);
	}
	
	public void info() {
		Client.get("api/user/info", params, handler);
	}
	
	/**
	 * Profile changes go by GET, so every field ends up in the query string.
	 */
	public void updateInfo(String nick,String sex,String province_id,String city_id,String area_id) {
		params.put("nick",nick);
		params.put("sex",sex);
		params.put("province_id",province_id);
		params.put("city_id",city_id);
		params.put("area_id",area_id);
		Client.get("api/user/updateInfo", params, handler);
	}
	
	/**
	 * The card_picture_N arguments are sent under the shorter keys picture1 to picture3, which is
	 * what the server reads.
	 */
	public void userAuth(String real_name,String id_card,String email,String card_picture_1,String card_picture_2,String card_picture_3,String r_uuid) {
		params.put("real_name",real_name);
		params.put("id_card",id_card);
		params.put("email",email);
		params.put("picture1",card_picture_1);
		params.put("picture2",card_picture_2);
		params.put("picture3",card_picture_3);
		params.put("r_uuid",r_uuid);
		Client.get("api/user/userAuth", params, handler);
	}
	
	public void addAliPay(String ali_name,String ali_account,String code) {
		params.put("ali_name",ali_name);
		params.put("ali_account",ali_account);
		params.put("code",code);
		Client.get("api/user/addAliPay", params, handler);
	}
	
	public void delAlipay(String id) {
		params.put("id",id);
		Client.get("api/user/delAlipay", params, handler);
	}
	
	public void aliPayList() {
		Client.get("api/user/aliPayList", params, handler);
	}
	
	public void currencyList() {
		Client.get("api/user/currencyList", params, handler);
	}
	
	public void addAddress(String name,String tel,String province_id,String city_id,String area_id,String address,String is_default) {
		params.put("name",name);
		params.put("tel",tel);
		params.put("province_id",province_id);
		params.put("city_id",city_id);
		params.put("area_id",area_id);
		params.put("address",address);
		params.put("is_default",is_default);
		Client.get("api/user/addAddress", params, handler);
	}
	
	public void editAddress(String id,String name,String tel,String province_id,String city_id,String area_id,String address,String is_default) {
		params.put("id",id);
		params.put("name",name);
		params.put("tel",tel);
		params.put("province_id",province_id);
		params.put("city_id",city_id);
		params.put("area_id",area_id);
		params.put("address",address);
		params.put("is_default",is_default);
		Client.get("api/user/editAddress", params, handler);
	}
	
	public void delAddress(String id) {
		params.put("id",id);
		Client.get("api/user/delAddress", params, handler);
	}
	
	public void getAddressList() {
		Client.get("api/user/getAddressList", params, handler);
	}
	
	public void getDefaultAddress() {
		Client.get("api/user/getDefaultAddress", params, handler);
	}
	
	public void xieyi() {
		Client.get("api/user/xieyi", params, handler);
	}
	
	public void verifyAccountCode(String code) {
		params.put("code",code);
		Client.get("api/user/verifyAccountCode", params, handler);
	}
	
	public void submitRecommend(String tel) {
		params.put("tel",tel);
		Client.get("api/user/submitRecommend", params, handler);
	}
	
	public void authPrice() {
		Client.get("api/user/authPrice", params, handler);
	}
	
	/**
	 * The price argument goes out as "pay_price", not "price"; authRePay uses the same two keys.
	 */
	public void authPay(int pay_type,String price) {
		params.put("pay_type",pay_type);
		params.put("pay_price",price);
		Client.get("api/user/authPay", params, handler);
	}
	
	public void authRePay(int pay_type,String price) {
		params.put("pay_type",pay_type);
		params.put("pay_price",price);
		Client.get("api/user/authRePay", params, handler);
	}
	
	public void myCollectList(int page,int limit) {
		params.put("page",page);
		params.put("limit",limit);
		Client.get("api/user/myCollectList", params, handler);
	}

	/**
	 * Takes no arguments: which collections are deleted depends on whatever is already in params,
	 * such as the token.
	 */
	public void delMyCollect() {
		Client.get("api/user/delMyCollect", params, handler);
	}
	
	public void encashmentList(int page,int limit) {
		params.put("page",page);
		params.put("limit",limit);
		Client.get("api/user/encashmentList", params, handler);
	}
	
	public void myRecommendShopList(int page,int limit) {
		params.put("page",page);
		params.put("limit",limit);
		Client.get("api/user/myRecommendShopList", params, handler);
	}
	
	public void checkRecommendShop() {
		Client.get("api/user/checkRecommendShop", params, handler);
	}
	
	public void encashment(String value,String pay_pwd,String ali_name,String ali_account,int type) {
		params.put("value",value);
		params.put("pay_pwd",pay_pwd);
		params.put("ali_name",ali_name);
		params.put("ali_account",ali_account);
		params.put("type",type);
		Client.post("api/user/encashment", params, handler);
	}
	/**
	 * 获取系统消息
	 * @param page
	 * @param limit
	 */
	public void messageList(int page,int limit) {
		// The endpoint is getSystemMessageList, not messageList; paging works through page and
		// limit, as in the other list calls.
		params.put("page",page);
		params.put("limit",limit);
		Client.get("api/user/getSystemMessageList", params, handler);
	}
	
	/**
	 * Builds "s" from the mobile argument as given, so the server must see exactly the same mobile
	 * string. A null mobile is concatenated as the text "null".
	 */
	public void getCode(String mobile,int type) {
		params.put("mobile",mobile);
		params.put("type",type);
		// request signature: MD5 of the mobile number plus the salt
		params.put("s",MD5.MD5Encode(mobile+signSalt));
		Client.get("api/common/getCode", params, handler);
	}
	
	public void getPCA(String fid,String area) {
		params.put("fid",fid);
		params.put("area",area);
		Client.get("api/common/getPCA", params, handler);
	}
	
	public void addChuangkeIntroList() {
		Client.get("api/common/addChuangkeIntroList", params, handler);
	}
	
	public void chuangkeList() {
		Client.get("api/user/chuangkeList", params, handler);
	}
	
	public void myChuangKeList(int type,int page,int limit,String keyword) {
		params.put("type",type);
		params.put("page",page);
		params.put("limit",limit);
		params.put("keyword",keyword);
		Client.get("api/user/myChuangKeList", params, handler);
	}
	
	public void sendMessage(String t_uuid,String content) {
		params.put("t_uuid",t_uuid);
		params.put("content",content);
		Client.get("api/user/sendMessage", params, handler);
	}
	
	public void isSubmitAuth() {
		Client.get("api/user/isSubmitAuth", params, handler);
	}
	
	public void myQrCode() {
		Client.get("api/user/myQrCode", params, handler);
	}
	
	public void intro() {
		Client.get("api/common/intro", params, handler);
	}
	
	public void myDaiyanDeatil(int type,int page,int limit) {
		params.put("type",type);
		params.put("page",page);
		params.put("limit",limit);
		Client.get("api/user/myDaiyanDeatil", params, handler);
	}
	
	public void myDaiyanMoney() {
		Client.get("api/user/myDaiyanMoney", params, handler);
	}
	
	public void myRShopList() {
		Client.get("api/user/myRShopList", params, handler);
	}
	
	public void myShop() {
		Client.get("api/user/myShop", params, handler);
	}
	
	public void serviceCategoryList() {
		Client.get("api/order/serviceCategoryList", params, handler);
	}
	
	public void submitService(String order_sn,String price,int category_id,String content,String remark,String pics) {
		params.put("order_sn",order_sn);
		params.put("price",price);
		params.put("category_id",category_id);
		params.put("remark",remark);
		params.put("content",content);
		params.put("pics",pics);
		Client.get("api/order/submitService", params, handler);
	}
	
	public void orderServiceMessage(String order_sn) {
		params.put("order_sn",order_sn);
		Client.get("api/order/orderServiceMessage", params, handler);
	}
	
	/**
	 * Same flow as updateAvatar but posts to the common upload endpoint under "userfile". "flag"
	 * is added even when no file part could be attached.
	 */
	public void upload(String userfile,String flag) {
		if (!checkLogin()) {
			if (!TextUtils.isEmpty(userfile)) {
				File myFile = new File(userfile); // 就是你要上传的文件
				try {
					params.put("userfile", myFile, "image/jpeg");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			params.put("flag",flag);
			Client.post("api/common/upload", params, handler);
		}
	}
	
	public void categoryList() {
		Client.get("api/local/categoryList", params, handler);
	}
	public void mallcategoryList() {
		Client.get("api/mall/categoryList", params, handler);
	}
	
	public void cateAdList(String type) {
		params.put("type",type);
		Client.get("api/index/cateAdList", params, handler);
	}
	
	public void areaList(String city_id) {
		params.put("city_id",city_id);
		Client.get("api/local/areaList", params, handler);
	}
	
	/**
	 * This overload targets api/local/goodList and filters by area and position; the four-argument
	 * goodList below targets the mall endpoint instead.
	 */
	public void goodList(int page,int limit,int category_id,int order_type,int area_id,String lat,String lng) {
		params.put("page",page);
		params.put("limit",limit);
		params.put("category_id",category_id);
		params.put("order_type",order_type);
		params.put("area_id",area_id);
		params.put("lat",lat);
		params.put("lng",lng);
		Client.get("api/local/goodList", params, handler);
	}
	
	public void searchGoodList(String keyword,int page,int limit) {
		params.put("keyword",keyword);
		params.put("page",page);
		params.put("limit",limit);
		Client.get("api/local/searchGoodList", params, handler);
	}
	/**
	 * Mall counterpart of the seven-argument goodList. It sends no area or coordinates, but lat,
	 * lng or area_id left in params by an earlier call on the same instance would still go out.
	 */
	public void goodList(int page,int limit,int order_type,int category_id) {
		params.put("page",page);
		params.put("limit",limit);
		params.put("order_type",order_type);
		params.put("category_id",category_id);
		Client.get("api/mall/goodList", params, handler);
	}
	
	public void mallsearchGoodList(String keyword,int page,int limit) {
		params.put("keyword",keyword);
		params.put("page",page);
		params.put("limit",limit);
		Client.get("api/mall/searchGoodList", params, handler);
	}

	public void addShareNum(String good_uuid) {
		params.put("good_uuid",good_uuid);
		Client.get("api/order/addShareNum", params, handler);
	}

	/**
	 * The one-argument form hits the mall detail endpoint; the three-argument form below hits the
	 * local one and adds coordinates.
	 */
	public void goodDetail(String good_uuid) {
		params.put("good_uuid",good_uuid);
		Client.get("api/mall/goodDetail", params, handler);
	}
	
	public void shopGoodCategroyList(String fid) {
		params.put("fid",fid);
		Client.get("api/shop/shopGoodCategroyList", params, handler);
	}
	
	public void goodDetail(String good_uuid,String lat,String lng) {
		params.put("good_uuid",good_uuid);
		params.put("lat",lat);
		params.put("lng",lng);
		Client.get("api/local/goodDetail", params, handler);
	}
	
	public void goodComment(int page,int limit,String good_uuid,int tag) {
		params.put("page",page);
		params.put("limit",limit);
		params.put("good_uuid",good_uuid);
		params.put("tag",tag);
		Client.get("api/shop/goodComment", params, handler);
	}

	public void activityInfo(String id) {
		params.put("id",id);
		Client.get("api/index/activityInfo", params, handler);
	}
	
	/**
	 * The num argument is sent as "good_num", matching the key checkGoodOrder and submitGoodOrder
	 * use.
	 */
	public void insertCart(String good_uuid,String num,String spec_ids,String spec_detail) {
		params.put("good_uuid",good_uuid);
		params.put("good_num",num);
		params.put("spec_ids",spec_ids);
		params.put("spec_detail",spec_detail);
		Client.get("api/order/insertCart", params, handler);
	}

	public void updatePush(String user_id,String channel_id,String token) {
		// A null push token becomes an empty string before it is put, so a value is always sent
		// under "token".
		if (token == null) {
			token = "";
		}
		// Uses the same "token" key as the constructor, so on an instance built with
		// MainApplication the push token replaces the login token in this request.
		params.put("token",token);
		params.put("user_id",user_id);
		params.put("channel_id",channel_id);
		params.put("device_type",1);
		Client.get("api/common/updatePush",params,handler);
	}

	/**
	 * 收藏
	 * @param good_uuid
	 * @param type
	 */
	public void collectAction(String good_uuid,int type) {
		params.put("good_uuid",good_uuid);
		params.put("type",type);
		Client.get("api/user/collectAction",params,handler);
	}
	
	public void cart() {
		Client.get("api/order/cart", params, handler);
	}

	public void updateCartNum(String good_uuid,String spec_ids,int type,int num) {
		params.put("good_uuid",good_uuid);
		params.put("spec_ids",spec_ids);
		params.put("type",type);
		params.put("num",num);
		Client.get("api/order/updateCartNum", params, handler);
	}

	public void delCart(String cart_id) {
		params.put("cart_id",cart_id);
		Client.get("api/order/delCart", params, handler);
	}

	public void cartNum() {
		Client.get("api/order/cartNum", params, handler);
	}

	public void checkOrder(String data,String address_id) {
		params.put("data",data);
		params.put("address_id",address_id);
		Client.get("api/order/checkOrder", params, handler);
	}

	/**
	 * invoice_title and company_name are sent whatever is_invoice holds; the flag alone tells the
	 * server whether to use them.
	 */
	public void submitOrder(String data,String address_id,int is_invoice,String invoice_title,String company_name) {
		params.put("data",data);
		params.put("address_id",address_id);
		params.put("is_invoice",is_invoice);
		params.put("invoice_title",invoice_title);
		params.put("company_name",company_name);
		Client.get("api/order/submitOrder", params, handler);
	}

	/**
	 * Sent by POST because it carries pay_pwd; getOrderPayInfo uses the same keys against a
	 * different endpoint.
	 */
	public void getBigOrderPayInfo(String order_sn,int pay_type,String pay_pwd) {
		params.put("order_sn",order_sn);
		params.put("pay_pwd",pay_pwd);
		params.put("pay_type",pay_type);
		Client.post("api/order/getBigOrderPayInfo", params, handler);
	}

	public void checkGoodOrder(String good_uuid,String spec_ids,String good_num,String spec_detail,String address_id) {
		params.put("good_uuid",good_uuid);
		params.put("spec_ids",spec_ids);
		params.put("good_num",good_num);
		params.put("spec_detail",spec_detail);
		params.put("address_id",address_id);
		Client.get("api/order/checkGoodOrder", params, handler);
	}

	public void isSettingPayPwd() {
		Client.get("api/user/isSettingPayPwd", params, handler);
	}

	/**
	 * Puts the client's pay_price and courier_price with the order, so these amounts come from the
	 * caller rather than from this class.
	 */
	public void submitGoodOrder(String good_uuid,String spec_ids,String good_num,String spec_detail,String pay_price,String courier_price,String address_id,int is_invoice,String invoice_title,String company_name,String remark) {
		params.put("good_uuid",good_uuid);
		params.put("spec_ids",spec_ids);
		params.put("good_num",good_num);
		params.put("spec_detail",spec_detail);
		params.put("address_id",address_id);
		params.put("is_invoice",is_invoice);
		params.put("invoice_title",invoice_title);
		params.put("company_name",company_name);
		params.put("remark",remark);
        params.put("pay_price",pay_price);
        params.put("courier_price",courier_price);
		Client.get("api/order/submitGoodOrder", params, handler);
	}

	public void getOrderPayInfo(String order_sn,int pay_type,String pay_pwd) {
		params.put("order_sn",order_sn);
		params.put("pay_pwd",pay_pwd);
		params.put("pay_type",pay_type);
		Client.post("api/order/getOrderPayInfo", params, handler);
	}

	public void orderList(int status,int page,int limit,int type) {
		params.put("status",status);
		params.put("page",page);
		params.put("limit",limit);
		params.put("type",type);
		Client.get("api/order/orderList", params, handler);
	}

	public void shareGoodList(int page,int limit) {
		params.put("page",page);
		params.put("limit",limit);
		Client.get("api/user/shareGoodList", params, handler);
	}

	public void recommendList(int page,int limit) {
		params.put("page",page);
		params.put("limit",limit);
		Client.get("api/user/recommendList", params, handler);
	}

	public void orderDetail(String order_sn) {
		params.put("order_sn",order_sn);
		Client.get("api/order/orderDetail", params, handler);
	}

	public void orderAction(String order_sn,int status) {
		params.put("order_sn",order_sn);
		params.put("status",status);
		Client.get("api/order/orderAction", params, handler);
	}

	/**
	 * The data argument is passed through as an opaque string; any structure it has is built by
	 * the caller.
	 */
	public void comment(String order_sn,String data) {
		params.put("order_sn",order_sn);
		params.put("data",data);
		Client.get("api/order/comment", params, handler);
	}
	
	
}
