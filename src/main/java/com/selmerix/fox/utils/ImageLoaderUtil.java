package com.selmerix.fox.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.HashSet;

/**
 * Shows network images through UrlImageViewHelper.
 */
public class ImageLoaderUtil {

	/** The urls loaded so far, whose images clreaCache drops from the memory cache. */
	private static final HashSet<String> mUrls = new HashSet<String>();

	/**
	 * Shows url in imageView, with defaultRes until it has loaded; an empty url shows defaultRes.
	 */
	public static void setImage(ImageView imageView, String url, int defaultRes) {
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(defaultRes);
			return;
		}
		synchronized (mUrls) {
			mUrls.add(url);
		}
		UrlImageViewHelper.setUrlDrawable(imageView, url, defaultRes);
	}

	/**
	 * Drops the loaded images from the memory cache (the files are cleared by DataCleanManager).
	 */
	public static void clreaCache() {
		synchronized (mUrls) {
			for (String url : mUrls) {
				UrlImageViewHelper.remove(url);
			}
			mUrls.clear();
		}
	}
}
