/*
 * Stand-in for the helper library com.mslibs (not served by any registry), written from the app's
 * callers: saving a picture to a file.
 */
package com.mslibs.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
	/** Writes the bitmap to path as a JPEG. */
	public static void compressAndSaveBitmap(Bitmap bitmap, String path) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
