/*
 * Checks Validate on money strings built as the screens build them, and on mobile numbers: eleven
 * digits whose first two run from 13 to 19.
 */
package com.selmerix.fox.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidateTest {

	@Test
	public void moneyIsShownInCents() {
		// sums of doubles, as the screens build them
		assertEquals("14.50", Validate.formateRate((10.5 + 4) + ""));
		// 0.1 + 0.2 prints as 0.30000000000000004, so two-place rounding must hide the binary
		// error.
		assertEquals("0.30", Validate.formateRate((0.1 + 0.2) + ""));
		// 2.005 as a double lies just below 2.005, so 2.01 expects the text rounded as a decimal,
		// half up.
		assertEquals("2.01", Validate.formateRate("2.005"));
		assertEquals("0.00", Validate.formateRate("null"));
		// the cart total drops trailing zeros
		assertEquals("24.8", Validate.subZeroAndDot((2 * 9.90 + 5) + ""));
		assertEquals("24", Validate.subZeroAndDot("24.0"));
		assertEquals("0", Validate.subZeroAndDot("0.0"));
	}

	@Test
	public void mobileNumbersAreElevenDigitsFrom13To19() {
		assertTrue(Validate.isMobile("13812345678"));
		assertTrue(Validate.isMobile("19912345678"));
		assertFalse(Validate.isMobile("12812345678"));
		assertFalse(Validate.isMobile("1381234567"));
		assertFalse(Validate.isMobile("138123456789"));
		assertFalse(Validate.isMobile("1381234567a"));
		assertFalse(Validate.isMobile(null));
	}
}
