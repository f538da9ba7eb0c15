package com.selmerix.fox.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码: getBitmap draws a new random code, getCode returns the code last drawn.
 */
public class Code {

	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();

	private static final int CODE_LENGTH = 4;
	private static final int WIDTH = 240, HEIGHT = 80;
	private static final int FONT_SIZE = 48;
	private static final int LINE_COUNT = 4;

	private static Code mCode;

	private final Random random = new Random();
	private String code;

	/**
	 * Only the creation is synchronized; every caller shares the one code field.
	 */
	public static synchronized Code getInstance() {
		if (mCode == null) {
			mCode = new Code();
		}
		return mCode;
	}

	public Bitmap getBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = sb.toString();

		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(FONT_SIZE);
		// step is 240 / 5 = 48. Character i is drawn at x = 24 + 48·i plus 0 to 23, so the fourth
		// one starts between 168 and 191. The baseline y is 40 + 16 plus 0 to 12, which is 56 to
		// 68.
		int step = WIDTH / (CODE_LENGTH + 1);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			paint.setFakeBoldText(random.nextBoolean());
			// The skew is one of -0.5, -0.4, …, 0.5.
			paint.setTextSkewX(random.nextInt(11) / 10f - 0.5f);
			int x = step / 2 + i * step + random.nextInt(step / 2);
			int y = HEIGHT / 2 + FONT_SIZE / 3 + random.nextInt(HEIGHT / 6);
			canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
		}
		// The lines are drawn after the text, so they cross the characters.
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINE_COUNT; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH),
					random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}

	/** a dark colour, readable on white */
	private int randomColor() {
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
