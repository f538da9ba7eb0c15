package com.selmerix.fox.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * Checks and formats of user input and shown values.
 */
public class Validate {

	private static final int QR_SIZE = 500;

	/** 11 digits, starting 13 to 19 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile.trim()).matches();
	}

	/**
	 * Money with two decimals, rounded half up: "14.5" gives "14.50"; a value that is not a
	 * number gives "0.00".
	 */
	public static String formateRate(String money) {
		try {
			return new BigDecimal(money.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (RuntimeException e) {
			return "0.00";
		}
	}

	/**
	 * The money string sent and shown for an order total, as formateRate.
	 */
	public static String setmoneyString(String money) {
		return formateRate(money);
	}

	/**
	 * Money without trailing zeros: "24.80" gives "24.8", "24.0" gives "24" (rounded to cents
	 * first).
	 */
	public static String subZeroAndDot(String money) {
		try {
			BigDecimal value = new BigDecimal(money.trim()).setScale(2, RoundingMode.HALF_UP);
			if (value.signum() == 0) {
				return "0";
			}
			return value.stripTrailingZeros().toPlainString();
		} catch (RuntimeException e) {
			return money;
		}
	}

	/**
	 * A number as a whole number, rounded: "350.40" gives "350".
	 */
	public static String formatStr(String number) {
		try {
			return new BigDecimal(number.trim()).setScale(0, RoundingMode.HALF_UP).toPlainString();
		} catch (RuntimeException e) {
			return number;
		}
	}

	/**
	 * Wraps an html fragment in a page that fits the screen's width.
	 */
	public static String getHtmlData(String bodyHTML) {
		String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
				+ "<style>img{max-width:100%;height:auto;}</style></head>";
		return "<html>" + head + "<body>" + (bodyHTML == null ? "" : bodyHTML) + "</body></html>";
	}

	/**
	 * 生成二维码: a black on white QR code of text, or null for empty text.
	 */
	public static Bitmap createQRImage(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
			int[] pixels = new int[QR_SIZE * QR_SIZE];
			for (int y = 0; y < QR_SIZE; y++) {
				for (int x = 0; x < QR_SIZE; x++) {
					pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Saves bmp to the phone's picture gallery.
	 */
	public static void saveImageToGallery(Context context, Bitmap bmp) {
		if (bmp == null) {
			return;
		}
		MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp,
				"fox_" + System.currentTimeMillis(), null);
	}

	/**
	 * Draws foreground in the middle of background, at most a quarter of its width.
	 */
	public static Bitmap mergeBitmap(Bitmap background, Bitmap foreground) {
		Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
		if (foreground == null) {
			return result;
		}
		int w = Math.min(foreground.getWidth(), result.getWidth() / 4);
		int h = foreground.getHeight() * w / Math.max(1, foreground.getWidth());
		int left = (result.getWidth() - w) / 2;
		int top = (result.getHeight() - h) / 2;
		new Canvas(result).drawBitmap(foreground, null, new Rect(left, top, left + w, top + h), null);
		return result;
	}
}
