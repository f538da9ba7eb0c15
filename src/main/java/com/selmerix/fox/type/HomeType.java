/*
 * Bundles a list of HomeBanner objects with three lists of the shared inner Home record. Home is
 * non-static, so building one with new needs a HomeType instance. In Home, type is an int while
 * good_type is a String.
 */
package com.selmerix.fox.type;

import java.util.ArrayList;

public class HomeType
{

	public class Home
	{
		public String id;
		public String good_uuid;
		public String good_price;
		public String image;
		public String name;
		public String sub_title;
		public String picture;
		public String sales_num;
		public int type;
		public String good_type;
		public String title ;
		public String content ;
		public String pics ;
	}
	public ArrayList<HomeBanner> ad ;
	public ArrayList<Home> newList ;
	public ArrayList<Home> hot ;
	public ArrayList<Home> activityList ;
}
