/*
 * Group record holding a list of Items. Items.toString returns name and throws
 * NullPointerException while name is null.
 */
package com.selmerix.fox.type;

import java.util.ArrayList;

public class OpenCitys {
	public class Items {
		public int id;
		public String name;
		public String first ;
		public String toString() {
			return name.toString();
		}
	}
	
	public int id;
	public String name;
	public String first ;
	public ArrayList<Items> items;
}
