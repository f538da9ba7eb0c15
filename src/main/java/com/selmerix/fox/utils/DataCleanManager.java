/*
 * Covers three places, the same in both public methods: the internal cache directory, the external
 * one, and the top-level files in the files directory that end in ".urlimage". The size is summed
 * recursively and formatted with Validate.subZeroAndDot.
 */
package com.selmerix.fox.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's cache: the cache directories and the image files that UrlImageViewHelper keeps.
 */
public class DataCleanManager {

	private static final String IMAGE_CACHE_SUFFIX = ".urlimage";

	/**
	 * @return the size of the cache, e.g. "0k", "12.5k", "3.2M"
	 */
	public static String getTotalCacheSize(Context context) {
		// getExternalCacheDir may return null, for example without external storage; getFolderSize
		// counts null as 0.
		long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
		for (File file : imageFiles(context)) {
			size += file.length();
		}
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
		for (File file : imageFiles(context)) {
			file.delete();
		}
	}

	private static File[] imageFiles(Context context) {
		// Only direct children are checked; subdirectories of the files directory are not
		// searched.
		File[] files = context.getFilesDir().listFiles();
		if (files == null) {
			return new File[0];
		}
		int n = 0;
		for (File file : files) {
			if (file.isFile() && file.getName().endsWith(IMAGE_CACHE_SUFFIX)) {
				// Matches are packed to the front of the listFiles array itself, and the first n
				// are copied out.
				files[n++] = file;
			}
		}
		File[] result = new File[n];
		System.arraycopy(files, 0, result, 0, n);
		return result;
	}

	private static long getFolderSize(File dir) {
		long size = 0;
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.isDirectory() ? getFolderSize(file) : file.length();
			}
		}
		return size;
	}

	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteContents(file);
				}
				// A directory's contents are deleted first, because File.delete fails on a
				// non-empty directory. The two cache roots themselves are kept.
				file.delete();
			}
		}
	}

	private static String getFormatSize(long size) {
		// Examples: 1536 bytes gives 1.5 and "1.5k"; 5,000,000 bytes gives 4.768… MB, rounded to
		// "4.77M". Under about 5 bytes, kb + "" is written like 9.765625E-4 and rounds to 0.00,
		// giving "0k".
		double kb = size / 1024.0;
		if (kb < 1024) {
			return Validate.subZeroAndDot(kb + "") + "k";
		}
		double mb = kb / 1024;
		if (mb < 1024) {
			return Validate.subZeroAndDot(mb + "") + "M";
		}
		return Validate.subZeroAndDot(mb / 1024 + "") + "G";
	}
}
