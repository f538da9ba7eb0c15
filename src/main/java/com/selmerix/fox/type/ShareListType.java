/*
 * Wraps a list of ShareType entries. This inner ShareType is distinct from the top-level
 * Serializable ShareType class in the same package.
 */
package com.selmerix.fox.type;

import java.util.ArrayList;

public class ShareListType
{
	public class ShareType
	{
		public String uid;
		public String type;
		public String good_uuid;
		public String good_type;
		public String good_price;
		public String sales_price;
		public String good_name;
		public String is_buy;
		public String price;
	}

	public ArrayList<ShareType> items;
}
