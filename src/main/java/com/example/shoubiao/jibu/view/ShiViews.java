/*
 * Draws only the empty chart frame, redrawing itself continuously. It shows a thick grey y axis
 * from the baseline past the top edge, an x axis across seven columns, and step labels from 5000
 * to 30000 at the left edge.
 */
package com.example.shoubiao.jibu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.DisplayMetrics;
import android.view.View;

public class ShiViews extends View {

	public ShiViews(Context context) {
		super(context);
	}

	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		invalidate();
		super.onDraw(canvas);
		DisplayMetrics metric = new DisplayMetrics();
		metric = getResources().getDisplayMetrics();
		// Integer math here truncates. On a 1920 px tall screen, 1920 / 18 = 106, so the baseline
		// lands at 848 px rather than the 853 px that ShiView computes in floats.
		int mheigh = metric.heightPixels;
		int mwidth = metric.widthPixels / 9;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.GRAY);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(5);
		canvas.drawLine(Float.valueOf(mwidth), Float.valueOf(mheigh / 18 * 8),
				Float.valueOf(mwidth), -1000, paint);
		canvas.drawLine(Float.valueOf(mwidth), Float.valueOf(mheigh / 18 * 8),
				Float.valueOf(mwidth * 8), Float.valueOf(mheigh / 18 * 8),
				paint);
		paint.reset();
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(2);
		
		paint.setTextSize(20);
		canvas.drawText("30000", 5, mheigh / 18 * 2, paint);
		canvas.drawText("25000", 5, mheigh / 18 * 3, paint);
		canvas.drawText("20000", 5, mheigh / 18 * 4, paint);
		canvas.drawText("15000", 5, mheigh / 18 * 5, paint);
		canvas.drawText("10000", 5, mheigh / 18 * 6, paint);
		canvas.drawText("5000 ", 5, mheigh / 18 * 7, paint);
		canvas.drawText(" ", 5, mheigh / 18 * 8, paint);
	}
}
