/*
 * Simple id and name pair set through its only constructor; the fields stay public and mutable.
 */
package com.selmerix.fox.type;

public class SortType {
	public SortType(int id, String name)
	{
		this.id = id ;
		this.name = name ;
	}
	
	public int id ;
	public String name ;
}
