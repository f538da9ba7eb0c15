/*
 * Serializable detail record for one item, holding descriptive strings, coordinates, prices and
 * three nested specification types. Specs groups a list of Spec options, and SpecPrice rows carry
 * stock, price, ids and name. spec_detail holds Specs and specArr holds SpecPrice. All three inner
 * classes are non-static, so serializing any of them also writes the enclosing ShopCityViewType.
 */
package com.selmerix.fox.type;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopCityViewType implements Serializable {
	
	public class Specs implements Serializable {
		/**
		 * A fixed serialVersionUID lets serialized instances match across builds while their
		 * fields stay compatible. The outer class declares none, so its UID is computed from its
		 * structure and shifts when that changes.
		 */
		private static final long serialVersionUID = 1L;
		public int spec_type ;
		public String name ;
		public ArrayList<Spec> spec;
	}
	public class Spec implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id ;
		public int type ;
		public String name ;
		public String spec_name ;
	}
	public class SpecPrice implements Serializable {
		private static final long serialVersionUID = 1L;
		public int stock ;
		public String price ;
		public String ids ;
		public String name ;
	}
	public String uuid;
	public String id;
	public String s_uuid ;
	public int is_spec;
	public String shop_name;
	public String name;
	public String brokerage;
	public String category_id;
	public String category_fid;
	public String city;
	public String city_id;
	public String address;
	public String pics;
	public String picture;
	public String lng;
	public String lat;
	public String desc_pics;
	public String desc;
	public String created_at;
	public String tel;
	public String sales_num;
	public String good_price;
	public String type ;
	public String sub_name ;
	public String recommend ;
	public int is_buy ;
	public String good_type ;
	public String spec ;

	public String province_id ;
	public String shop_url ;
	public String province ;
	public String area_id ;
	public ArrayList<String> descPics ;
	public ArrayList<Specs> spec_detail ;

	public String distance ;
	public String status;

	public String start_time ;
	public String end_time ;
	public String old_price ;
	public String brokerage1 ;
	public String brokerage2 ;
	public String brokerage3 ;
	public int is_collect ;
	public String share_num ;

	public ArrayList<String> picsArr ;
	public ArrayList<SpecPrice> specArr ;

}
