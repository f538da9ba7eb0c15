/*
 * Static image helpers: network loads are passed on to UrlImageViewHelper or ImageLoaderUtil, and
 * resources are decoded from their raw stream.
 */
package com.selmerix.fox.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.IOException;
import java.io.InputStream;

public class AsyncImageUtils {

	/**
	 * Loads url in the background; callback gets the bitmap (null when it failed).
	 */
	public static void loadUrlDrawable(Context context, String url, UrlImageViewCallback callback) {
		UrlImageViewHelper.loadUrlDrawable(context, url, callback);
	}

	/**
	 * Reads a bitmap resource at its own size.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// A raw resource stream carries no density information, so the bitmap is not scaled for
		// the screen.
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void setImage(Activity activity, ImageView imageView, String url, int defaultRes) {
		// Going through ImageLoaderUtil records url, so that clreaCache can later drop the image
		// from memory.
		ImageLoaderUtil.setImage(imageView, url, defaultRes);
	}
}
