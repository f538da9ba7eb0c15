/*
 * Variant of OrderView that nests a full AddressType in addressInfo and drops the flat account,
 * shop_name, tel and consume_code_qr fields. Its OrderGood is another separate inner class.
 * Neither type here is Serializable, although the nested AddressType is.
 */
package com.selmerix.fox.type;

import java.util.ArrayList;

public class OrderView2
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
	public String is_invoice;
	public String invoice_title;
	public String company_name;
	public String created_at;
	public int type;
	public String address_id ;
	public AddressType addressInfo ;
	public int canRefund;
	public String u_uuid ;
	public ArrayList<OrderGood> goodList;
}
