/*
 * Describes one group of Shop entries, with the prices and remark kept as strings; both levels are
 * Serializable. Shop is a non-static inner class, so serializing a Shop also writes its enclosing
 * CheckOrderType.
 */
package com.selmerix.fox.type;

import java.io.Serializable;
import java.util.ArrayList;

public class CheckOrderType implements Serializable {
	public class Shop implements Serializable {
		public String good_uuid ;
		public String good_price ;
		public int good_num ;
		public String image ;
		public String good_name ;
		public String spec_detail ;
		public String spec_ids ;
		public String stock ;
		public int type ;
	}
	public String s_uuid ;
	public String shop_name ;
	public String courier_price ;
	public String pay_price ;
	public ArrayList<Shop> item ;
	public String remark ;
	public String type;
}
