/*
 * Fills a half-disc whose flat edge lies on the bottom of the bounds and whose diameter equals the
 * bounds' width.
 */
package com.obverio.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Drawable that fills the upper half of a circle, as wide as its bounds, with one colour.
 */
public class SemiCircleDrawable extends Drawable {

	private final Paint mPaint;
	private final RectF mOval = new RectF();

	public SemiCircleDrawable(int color) {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(color);
	}

	@Override
	public void draw(Canvas canvas) {
		float width = getBounds().width();
		// The oval is a square of side width centred on the bottom edge. Bounds 0,0,100,100 give
		// an oval of 0,50,100,150, so the half-disc reaches only 50 up.
		mOval.set(getBounds().left, getBounds().bottom - width / 2f,
				getBounds().right, getBounds().bottom + width / 2f);
		// The sweep starts at 180 degrees (left), runs over the top, and ends at 360. Passing true
		// closes the shape through the centre as a filled wedge.
		canvas.drawArc(mOval, 180, 180, true, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
