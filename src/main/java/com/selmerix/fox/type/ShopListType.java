/*
 * Page of ShopType items plus a recommend list of the same inner type, with page and more kept as
 * ints.
 */
package com.selmerix.fox.type;

import java.util.ArrayList;

public class ShopListType {
	public class ShopType {
		public String uuid ;
		public String picture ;
		public String image ;
		public String name ;
		public String sales_num ;
		public String good_price ;
	}
	public int page ;
	public int more ;
	public ArrayList<ShopType> items ;
	public ArrayList<ShopType> recommend ;
}
