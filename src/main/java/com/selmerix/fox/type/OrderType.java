/*
 * Serializable order record holding a list of OrderGood lines. OrderGood is a non-static inner
 * class, so creating one with new requires an OrderType instance. Serializing an OrderGood also
 * writes its enclosing OrderType.
 */
package com.selmerix.fox.type;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderType implements Serializable {
	public class OrderGood implements Serializable
	{
		public String id ;
		public String good_uuid;
		public String good_price;
		public String image;
		public String good_name;
		public String picture;
		public String good_num;
		public String spec_detail;
		public String spec_ids;
		public String content ;
		public int scoreInt ;
		public int tag ;
		public int is_buy ;
		/**
		 * Starts as an empty list, unlike good_list, so adding to it never needs a null check
		 * first.
		 */
		public ArrayList<MsgType> msgTypes = new ArrayList<MsgType>();
	}
	
	public String id;
	public String order_sn;
	public String shop_name;
	public String courier_no;
	public String courier_code;
	public String pay_price;
	public String good_num_total;
	public int status;
	public String created_at;
	public String courier_price;
	public int type ;
	public String is_reply;
	
	public int canRefund;
	
	public ArrayList<OrderGood> good_list;
}
