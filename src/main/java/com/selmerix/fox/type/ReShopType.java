/*
 * Plain record of five public string fields, with no behavior.
 */
package com.selmerix.fox.type;

public class ReShopType {
	public String id ;
	public String s_uuid ;
	public String money ;
	public String sales_money ;
	public String shop_name ;
}
