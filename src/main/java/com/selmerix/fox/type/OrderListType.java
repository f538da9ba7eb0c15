/*
 * Serializable page of OrderType entries, with page and limit kept as ints.
 */
package com.selmerix.fox.type;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderListType implements Serializable {
	public int page ;
	public int limit ;
	public ArrayList<OrderType> items ;
}
