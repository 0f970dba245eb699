/*
 * Crops a bitmap to its centered square and masks it into a circle. For a 200x100 input, size is
 * 100, left is 50 and top is 0, so source rect (50,0,150,100) is drawn onto a 100x100 canvas. The
 * circle is drawn first because SRC_IN keeps source pixels only in proportion to the alpha already
 * on the canvas, which leaves everything outside the circle transparent.
 */
package com.example.shoubiao.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class BitmapUtil {
	/**
	 * Returns a new bitmap: the centered square of the given one, cut to a circle.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}
}
