/*
 * Draws a horizontal bar in three parts along the vertical centre: a blue reached line, the
 * percentage text right after it, and a grey unreached line filling the rest. setProgress stores a
 * value in 0..100 and posts a redraw. onDraw derives every x position from that value, the padded
 * width and the measured text width. onMeasure sizes the height to one line of text plus vertical
 * padding.
 */
package com.brinedor.instapage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Desc: 带数字的水平进度条: 已完成的条, 百分比数字, 未完成的条
 */
public class NumberProgressBar extends View {

	/**
	 * Progress is a percentage, so 100 is the full bar; setProgress ignores anything outside
	 * 0..MAX.
	 */
	private static final int MAX = 100;
	private int progress;
	private Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stroke widths and text size are given in dp and multiplied by the screen density, e.g.
		// at density 3 the reached line is 6 px and the text 30 px.
		float density = context.getResources().getDisplayMetrics().density;
		reachedPaint.setColor(Color.rgb(66, 145, 241));
		reachedPaint.setStrokeWidth(2 * density);
		unreachedPaint.setColor(Color.rgb(204, 204, 204));
		unreachedPaint.setStrokeWidth(1 * density);
		textPaint.setColor(Color.rgb(66, 145, 241));
		textPaint.setTextSize(10 * density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is one text line (descent minus ascent, ascent being negative) plus top and
		// bottom padding; width takes whatever size the parent offers.
		int height = (int) (textPaint.descent() - textPaint.ascent()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = progress + "%";
		float textWidth = textPaint.measureText(text);
		// A quarter of the text size is the gap between the text and each line.
		float offset = textPaint.getTextSize() / 4;
		float left = getPaddingLeft();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float centerY = getHeight() / 2f;
		// Only the space left after the text and its two gaps is scaled by progress, so the text
		// stays inside the bar: with width 300, textWidth 30 and offset 5, progress 50 puts
		// reachedEnd at left + 130.
		float reachedEnd = left + (width - textWidth - 2 * offset) * progress / MAX;

		if (progress > 0) {
			canvas.drawLine(left, centerY, reachedEnd, centerY, reachedPaint);
		}
		// At 0 no reached line is drawn, so the text starts at the left padding without a gap.
		float textStart = reachedEnd + (progress > 0 ? offset : 0);
		// Subtracting half of descent plus ascent shifts the baseline so the text is centred
		// vertically on centerY.
		canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		float unreachedStart = textStart + textWidth + offset;
		// At 100 the unreached line would start exactly at the right edge (left + width), so it is
		// skipped.
		if (unreachedStart < left + width) {
			canvas.drawLine(unreachedStart, centerY, left + width, centerY, unreachedPaint);
		}
	}

	public void setProgress(int progress) {
		// An out-of-range value leaves the old progress in place; postInvalidate lets callers set
		// progress from a background thread.
		if (progress >= 0 && progress <= MAX) {
			this.progress = progress;
			postInvalidate();
		}
	}
}
