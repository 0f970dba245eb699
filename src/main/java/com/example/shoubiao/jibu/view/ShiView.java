/*
 * Draws a step line chart straight onto the canvas: seven day labels under a baseline, step labels
 * from 5000 to 35000 at the left, and a green line with dots for the first pointCount values of
 * temps. Sizes come from the screen's display metrics, not from the view's own size. Data arrives
 * through the three-argument constructor or set(). pointCount is reread from BabyPlanActivity.j on
 * every draw and touch, and touching near a dot shows that value in a toast.
 */
package com.example.shoubiao.jibu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.example.shoubiao.BabyPlanActivity;

public class ShiView extends View {

	public ShiView(Context context) {
		super(context);
	}

	public ShiView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Paint paint;
	private Paint paints;

	int temps[] = new int[7];
	String dayTime[] = new String[7];
	private float mwidth;
	private float mheigh;
	private Canvas canvass;
	private float scale;
	/**
	 * Caps how many entries of temps and dayTime are plotted. It must not exceed temps.length, or
	 * the dot loop indexes past the end of the array.
	 */
	private int pointCount = BabyPlanActivity.j;
	private Context context;
	private static final String TAG = "appdebug";

	public ShiView(Context context, int[] temps, String[] dayTime) {
		super(context);
		this.temps = temps;
		this.dayTime = dayTime;
		this.context = context;
	}

	public void set(int[] temps, String[] dayTime) {
		this.temps = temps;
		this.dayTime = dayTime;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		pointCount = BabyPlanActivity.j;
		// Requesting a redraw from inside onDraw keeps the view redrawing every frame. New arrays
		// from set() and changes to BabyPlanActivity.j therefore show up without an explicit
		// refresh.
		invalidate();
		super.onDraw(canvas);
		DisplayMetrics metric = new DisplayMetrics();
		metric = getResources().getDisplayMetrics();
		// The integer division happens first. A 1080 px wide screen gives 120 px columns, so the
		// seven days sit at x = 120 through 840.
		mwidth = metric.widthPixels / 9;
		mheigh = metric.heightPixels;
		// pixels per step: one row (a ninth of the chart height) stands for 5000 steps
		scale = ((mheigh / 18) / 5000.0f);
		canvass = canvas;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.reset();
		paint.setColor(Color.GRAY);
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(1.5f);
		paint.setTextSize(14);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(dayTime[i], mwidth + i * mwidth,
					mheigh / 18 * 8 + 20, paint);
		}
		paints = new Paint();
		canvas.drawLine(mwidth, mheigh / 18 * 8, mwidth, -mheigh / 2, paint);
		canvas.drawLine(mwidth, mheigh / 18 * 8, mwidth * 8, mheigh / 18 * 8,
				paint);
		// Row k from the top stands for (8 - k) * 5000 steps, matching scale. On a 1920 px tall
		// screen the baseline is at 853 px, and 10000 steps plots at 640 px, on the 10000 label.
		canvas.drawText("35000", (mwidth - 40) / 2, mheigh / 18 * 1, paint);
		canvas.drawText("30000", (mwidth - 40) / 2, mheigh / 18 * 2, paint);
		canvas.drawText("25000", (mwidth - 40) / 2, mheigh / 18 * 3, paint);
		canvas.drawText("20000", (mwidth - 40) / 2, mheigh / 18 * 4, paint);
		canvas.drawText("15000", (mwidth - 40) / 2, mheigh / 18 * 5, paint);
		canvas.drawText("10000", (mwidth - 40) / 2, mheigh / 18 * 6, paint);
		canvas.drawText("5000 ", (mwidth - 40) / 2, mheigh / 18 * 7, paint);
		canvas.drawText(" ", (mwidth - 40) / 2, mheigh / 18 * 8, paint);
		if (temps != null && pointCount > 0) {
			paint.reset();
			paint.setColor(Color.GREEN);
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(5);
			Path paths = new Path();
			paths.moveTo(mwidth, mheigh / 18 * 8 - temps[0] * scale);

			for (int i = 1; i < pointCount; i++) {

				paths.lineTo(mwidth + i * mwidth, mheigh / 18 * 8 - temps[i]
						* scale);
			}
			canvas.drawPath(paths, paint);
			paint.reset();
			paint.setColor(Color.GREEN);
		}
		for (int i = 0; i < pointCount; i++) {
			canvas.drawCircle(mwidth + i * mwidth, mheigh / 18 * 8 - temps[i]
					* scale, 10, paint);
		}
		refreshDrawableState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		pointCount = BabyPlanActivity.j;
		float x = event.getX();
		float y = event.getY();
		for (int i = 0; i < pointCount; i++) {
			float tempx = mwidth + i * mwidth;
			float tempys = mheigh / 18 * 8 - temps[i] * scale;
			// The hit area is a 30 px square centred on each dot, larger than the dot's 10 px
			// radius. The break makes the first matching dot win.
			if (x >= tempx - 15 && x <= tempx + 15 && y <= tempys + 15
					&& y >= tempys - 15) {
				Toast.makeText(getContext(), temps[i] + "", Toast.LENGTH_SHORT)
						.show();
				break;
			}

		}
		return super.onTouchEvent(event);
	}
}
