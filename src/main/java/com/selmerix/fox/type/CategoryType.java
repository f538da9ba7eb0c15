/*
 * Record whose toString returns name, so it throws NullPointerException while name is unset.
 */
package com.selmerix.fox.type;

public class CategoryType
{
	public String id ;
	public String name ;
	public String image ;
	public String picture ;
	
	public String toString()
	{
		return name.toString() ;
	}
}
