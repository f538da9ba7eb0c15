/*
 * Groups a list of EventType goods under the list's own id, title and image strings. The inner
 * class is non-static, so new EventType needs an enclosing EventListType.
 */
package com.selmerix.fox.type;

import java.util.ArrayList;

public class EventListType
{
	public class EventType
	{
		public String good_uuid;
		public String good_price;
		public String image;
		public String name;
		public String picture;
		public String sales_num;
		public String type ;
	}

	public String id;
	public String title;
	public String image;
	public String pics;
	public ArrayList<EventType> goodList;
}
