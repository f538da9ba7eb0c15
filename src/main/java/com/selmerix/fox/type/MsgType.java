/*
 * Mutable message record that can carry an Android Bitmap alongside its text fields.
 */
package com.selmerix.fox.type;

import android.graphics.Bitmap;

public class MsgType
{
	public String message;
	public String path;
	public String r_uuid;
	public int flag;
	public Bitmap bmp;
	public String price ;
}
