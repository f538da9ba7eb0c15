/*
 * Serializable record of order and price strings; every field starts null.
 */
package com.selmerix.fox.type;

import java.io.Serializable;

public class OrderSubType implements Serializable
{
	public String order;
	public String pay_total;
	public String pay_price;
	public String good_name;
	public String good_price;
	public String image;
}
