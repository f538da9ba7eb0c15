/*
 * Holds a single Good plus courier and pay prices as strings. Unlike CheckOrderType, the quantity
 * here is a String. Good is a non-static inner class that needs an enclosing instance.
 */
package com.selmerix.fox.type;

import java.io.Serializable;

public class CheckOrderType2 implements Serializable {
	public class Good implements Serializable {
		public String good_uuid ;
		public String good_price ;
		public String good_num ;
		public String image ;
		public String good_name ;
		public String spec_detail ;
		public String spec_ids ;
		public String price ;
		public String type ;
	}
	public Good goodInfo ;
	public String courier_price ;
	public String pay_price ;
}
