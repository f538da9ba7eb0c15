/*
 * Record whose toString returns title, so it throws NullPointerException while title is null.
 */
package com.selmerix.fox.type;

public class CategoryTuiType
{
	public int id ;
	public String title ;
	public String content ;
	public boolean is_open ;
	
	public String toString()
	{
		return title.toString() ;
	}
	
}
