/*
 * Plain record of three public string fields with no behavior or validation.
 */
package com.selmerix.fox.type;

public class AreaType {
	public String id ;
	public String name ;
	public String zipcode ;
}
