/*
 * Serializable share record that pairs text fields with string lists whose names add _param to a
 * text field's name, as with mall_good and mall_good_param. Every list starts null, so readers
 * must check before iterating.
 */
package com.selmerix.fox.type;

import java.io.Serializable;
import java.util.ArrayList;

public class ShareType implements Serializable {
	public String url;
	public String image;
	public String title;
	public String text;
	public String recommend_title;
	public String recommend_content;
	public String recommend_url;
	public String shop_recommend;
	public String shop_recommend_title;
	public String shop_recommend_content;
	public String mall_good;
	public String local_good;
	public String download_url;
	
	public ArrayList<String> param;
	public ArrayList<String> recommend_param;
	public ArrayList<String> shop_recommend_param;
	public ArrayList<String> mall_good_param;
	public ArrayList<String> local_good_param;
	
}
