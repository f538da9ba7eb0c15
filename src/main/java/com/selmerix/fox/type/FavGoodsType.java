/*
 * Wraps a list of FavGoods records; good_type is an int here while prices stay strings.
 */
package com.selmerix.fox.type;

import java.util.ArrayList;

public class FavGoodsType
{
	public class FavGoods
	{
		public String id ;
		public String good_uuid ;
		public String good_price ;
		public String name ;
		public int good_type ;
		public String image ;
		public String picture ;
	}

	public ArrayList<FavGoods> items;
}
