/*
 * Tree node: children holds nested SortType2 nodes and stays null unless assigned.
 */
package com.selmerix.fox.type;

import java.util.ArrayList;

public class SortType2
{
	public SortType2(int id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public int id;
	public String name;
	public String picture;
	public ArrayList<SortType2> children;
}
