package com.selmerix.fox.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodeTest {

	@Test
	public void getCodeIsTheCodeOfTheLastPictureDrawn() {
		Code code = Code.getInstance();
		Bitmap first = code.getBitmap();
		String firstCode = code.getCode();
		assertTrue(firstCode.matches("[a-zA-Z0-9]{4}"));
		// reading the code again does not change it
		assertEquals(firstCode, code.getCode());

		// a new picture carries a new code (the same 4 of 55 characters once in 9 million)
		Bitmap second = code.getBitmap();
		assertNotSame(first, second);
		assertNotEquals(firstCode, code.getCode());
	}
}
