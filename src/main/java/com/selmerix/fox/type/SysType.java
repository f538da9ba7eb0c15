/*
 * Record of string fields plus an int type, with no behavior.
 */
package com.selmerix.fox.type;

public class SysType
{

	public String title ;
	public String content ;
	public String data ;
	public int type ;
	public String f_nick ;
	public String create_time ;
}
