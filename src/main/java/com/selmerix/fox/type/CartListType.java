/*
 * Nests CartShop entries inside CartArea groups inside one CartListType, next to totals kept as
 * strings. Both inner classes are non-static, so building either with new needs an enclosing
 * instance. The boolean flags at both levels start as true rather than Java's default false.
 */
package com.selmerix.fox.type;

import java.util.ArrayList;

public class CartListType {
	public class CartArea {
		public class CartShop {
			public String cart_id ;
			public String good_uuid ;
			public String good_price ;
			public int good_num ;
			public String image ;
			public String good_name ;
			public String spec_detail ;
			public String spec_ids ;
			public int stock ;
			public boolean flag_shop = true ;
			public boolean select_del = true;
			public String status ;
			public int good_type ;
		}
		public String s_uuid ;
		public boolean flag = true ;
		public boolean select_del = true ;
		public String shop_name ;
		public ArrayList<CartShop> item ;
	}
	public ArrayList<CartArea> list ;
	public String num ;
	public String price ;
}
