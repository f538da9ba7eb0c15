/*
 * Serializable user record combining profile, location and amount strings with a nested
 * AuthResponse in authInfo. The r_num, rr_num and rrr_num counters, shopFlag, flag and type are
 * ints that default to 0. AuthResponse is a non-static inner class, so constructing it needs a
 * UserResponse, and serializing it also writes that enclosing UserResponse.
 */
package com.selmerix.fox.type;

import java.io.Serializable;

public class UserResponse implements Serializable
{

	public class AuthResponse implements Serializable
	{
		public String status;
		public String real_name;
		public String id_card;
		public String email;
		public String created_at;
		public String end_time ;
		public int needAuthPrice ;
	}

	public String uuid;
	public String nick;
	public String account;
	public String sex;
	public String image;
	public String token;
	public String share_money;
	public String r_money;
	public String rr_money ;
	public String rrr_money ;
	public String share_total_money;
	public String share_total_num;
	public int r_num ;
	public int rr_num ;
	public int rrr_num ;
	public int shopFlag;
	public int flag;
	public String area;
	public String city;
	public String province;
	public String province_id;
	public String city_id;
	public String area_id;
	public String avatar;
	public String uid;
	public String shop_money;
	public String sales_total_money;
	public AuthResponse authInfo;
	public String u_uuid;
	public String currency;
	public int type ;
}
