/*
 * Draws a grey ring with a white arc over it, starting at the top and running clockwise for the
 * share of progress in max, with the percentage as text in the middle. setProgress clamps the
 * value and posts a redraw, so it can be called from any thread.
 */
package com.brinedor.instapage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Desc: 圆环进度条, 中间显示百分比
 */
public class RoundProgressBar extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int roundColor = Color.GRAY;
	private int progressColor = Color.WHITE;
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only the width is read, so centre and radius come from it alone; e.g. width 150 gives a
		// 10 px ring and radius 65.
		float roundWidth = Math.max(2, getWidth() / 15f);
		float centre = getWidth() / 2f;
		float radius = centre - roundWidth;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(centre, centre, radius, paint);

		paint.setColor(progressColor);
		oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
		// The sweep starts at -90 degrees, the top; progress 25 of 100 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setTextSize(radius / 2);
		// Integer arithmetic truncates: progress 1 of max 3 shows 33%.
		String text = progress * 100 / max + "%";
		canvas.drawText(text, centre - paint.measureText(text) / 2, centre + radius / 5, paint);
	}

	/**
	 * 设置进度, 可以在子线程调用
	 */
	public synchronized void setProgress(int progress) {
		// Out-of-range values are clamped into 0..max, so -5 draws 0% and 150 draws 100%.
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}
}
