/*
 * Banner record with public fields. The no-argument constructor leaves everything null or zero,
 * while the other constructor sets only image.
 */
package com.selmerix.fox.type;

public class HomeBanner {
	public String id;
	public String image;
	public String content;
	public String title;
	public int status;
	public int type;
	public int category;
	public String picture;
	public String url;

	public HomeBanner() {
	}

	public HomeBanner(String image) {
		this.image = image;
	}
}
