/*
 * Single-field record holding one string and no behavior.
 */
package com.selmerix.fox.type;

public class OrderPayType
{
	public String payinfo;
}
