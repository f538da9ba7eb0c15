/*
 * Plain record of two int and two string public fields, without methods.
 */
package com.selmerix.fox.type;

public class Version
{
	public int id;
	public String version;
	public String url;
	public int force;
}
