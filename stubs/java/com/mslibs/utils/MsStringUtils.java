/*
 * Stand-in for the helper library com.mslibs (not served by any registry), written from the app's
 * callers: lenient number parsing and formatting of the API's string fields.
 */
package com.mslibs.utils;

import java.util.Locale;

public class MsStringUtils {
	/** The number in s, or 0 when s is null, empty or not a number. */
	public static int str2int(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The number in s, or 0 when s is null, empty or not a number. */
	public static double str2double(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** d with two decimals, such as "350.00". */
	public static String formatDouble(double d) {
		return String.format(Locale.US, "%.2f", d);
	}
}
