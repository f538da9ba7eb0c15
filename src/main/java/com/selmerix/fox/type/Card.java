/*
 * Plain record of eight public string fields, with no methods or checks.
 */
package com.selmerix.fox.type;

public class Card {
	public String id ;
	public String bank_id ;
	public String no ;
	public String title ;
	public String bank_name ;
	public String real_name ;
	public String ali_account ;
	public String ali_name ;
}
