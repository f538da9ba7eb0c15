package com.selmerix.fox.utils;

import android.util.Log;

/**
 * Debug log, written only while Preferences.DEBUG is on.
 */
public class LogUtils {
	private static final String TAG = "fox";

	public static void e(String msg) {
		if (Preferences.DEBUG) {
			Log.e(TAG, msg == null ? "null" : msg);
		}
	}
}
