/*
 * Detailed order record whose inner OrderGood is distinct from OrderType.OrderGood and is not
 * Serializable. Most values are strings, while status, type and canRefund are ints that default to
 * 0. The inner class is non-static, so creating an OrderGood with new needs an OrderView instance.
 */
package com.selmerix.fox.type;

import java.util.ArrayList;

public class OrderView
{
	public class OrderGood
	{
		public String good_uuid;
		public String good_price;
		public String image;
		public String good_name;
		public String picture;
		public String good_num;
		public String spec_detail;
		public String spec_ids;
	}

	public String id;
	public String order_sn;
	public String good_price;
	public String pay_price;
	public String courier_no;
	public String courier_code;
	public String courier_name;
	public String courier_price;
	public String remark;
	public int status;

	public String address_id;
	public String u_uuid;
	public String account;
	public String shop_name;
	public String tel;
	public String is_invoice;
	public String invoice_title;
	public String company_name;
	public String consume_code_qr;
	public String created_at;
	public int type;
	public int canRefund;
	public ArrayList<OrderGood> goodList;
}
