/*
 * Payment-parameter record. Apart from appid, every field is set explicitly to null or 0, which
 * matches Java's defaults anyway.
 */
package com.selmerix.fox.type;

public class OrderWechatPayResponse {
	public String appid;
	public String noncestr = null;
	public String partnerid = null;
	public String prepayid = null;
	public int timestamp = 0;
	public String sign = null;
	public String packageValue = null;
}
