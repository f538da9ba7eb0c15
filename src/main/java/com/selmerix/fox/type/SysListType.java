/*
 * Wraps a list of SysType items; the list starts null.
 */
package com.selmerix.fox.type;

import java.util.ArrayList;

public class SysListType
{
	public ArrayList<SysType> items ;
}
