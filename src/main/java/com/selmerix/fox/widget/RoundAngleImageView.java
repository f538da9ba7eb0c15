/*
 * Clips the image view's drawing to a rounded rectangle the size of the view whenever either
 * radius is positive. Each setter stores its radius and invalidates, so the next onDraw rebuilds
 * the clip path from the current radii and size.
 */
package com.selmerix.fox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with rounded corners of radius xRadius, yRadius (pixels).
 */
public class RoundAngleImageView extends ImageView {

	private float xRadius = 0;
	private float yRadius = 0;
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public RoundAngleImageView(Context context) {
		super(context);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setxRadius(float xRadius) {
		this.xRadius = xRadius;
		invalidate();
	}

	public void setyRadius(float yRadius) {
		this.yRadius = yRadius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With both radii at zero no clip is made and the view draws exactly as a plain ImageView.
		if (xRadius > 0 || yRadius > 0) {
			mRect.set(0, 0, getWidth(), getHeight());
			// The path is rebuilt on each draw from the current width and height, so a resized
			// view gets a fitting clip; reset drops the previous draw's rectangle.
			mPath.reset();
			mPath.addRoundRect(mRect, xRadius, yRadius, Path.Direction.CW);
			// The save and restore pair keeps the clip from reaching whatever is drawn on this
			// canvas after the image.
			canvas.save();
			canvas.clipPath(mPath);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
