/*
 * Lets the user drag and pinch an image behind a fixed square frame, then cuts out what lies
 * inside the frame. One matrix holds the image's scale and offset. onLayout sets it after
 * setDrawable, and both the scale detector and onTouchEvent change it. checkBorder pulls it back
 * after each gesture change so the image keeps covering the frame. dispatchDraw paints the frame
 * outline over the image, and clip renders the image and crops the frame region.
 */
package com.brinedor.instapage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Desc: 裁剪头像的布局: 图片可以拖动和缩放, 中间的正方形框内为裁剪结果
 */
public class ClipImageLayout extends RelativeLayout {

	/// 正方形框距左右边的距离(dp)
	private static final int HORIZONTAL_PADDING = 20;

	private ImageView mZoomImageView;
	private Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private Paint mBorderPaint = new Paint();
	/**
	 * Inset of the frame from each side, in pixels; the frame side equals the width minus twice
	 * this inset.
	 */
	private int mHorizontalPadding;
	/**
	 * Set by setDrawable, so that the next layout with a real width fits the new image.
	 */
	private boolean mNeedInit;
	private float mLastX, mLastY;
	/**
	 * Pointer count of the previous event. A change resets the drag anchor, so adding or lifting a
	 * finger does not make the image jump.
	 */
	private int mLastPointerCount;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HORIZONTAL_PADDING,
				getResources().getDisplayMetrics());
		mZoomImageView = new ImageView(context);
		mZoomImageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(mZoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(2);
		setWillNotDraw(false);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scales about the pinch centre, and checkBorder then undoes any shrinking below
				// the frame.
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
						detector.getFocusY());
				checkBorder();
				return true;
			}
		});
	}

	public void setDrawable(Drawable drawable) {
		mZoomImageView.setImageDrawable(drawable);
		mNeedInit = true;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Waits for a layout with a non-zero width, because the frame size depends on the view
		// width.
		if (mNeedInit && getWidth() > 0) {
			mNeedInit = false;
			Drawable d = mZoomImageView.getDrawable();
			if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
				return;
			}
			// 图片缩放到刚好盖住正方形框, 居中
			int frame = getFrameSize();
			// Example: a 300 frame and a 600x400 image give max(0.5, 0.75) = 0.75, so the image
			// becomes 450x300 and just covers the frame.
			float scale = Math.max(frame * 1.0f / d.getIntrinsicWidth(), frame * 1.0f / d.getIntrinsicHeight());
			mMatrix.reset();
			mMatrix.postScale(scale, scale);
			// Centres the scaled image in the view. The frame is centred as well, being inset
			// equally on the left and right and placed at (height - frame) / 2 from the top.
			mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
					(getHeight() - d.getIntrinsicHeight() * scale) / 2);
			mZoomImageView.setImageMatrix(mMatrix);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event first; dragging is tracked separately through the
		// centroid of all pointers.
		mScaleDetector.onTouchEvent(event);
		float x = 0, y = 0;
		int pointerCount = event.getPointerCount();
		for (int i = 0; i < pointerCount; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x = x / pointerCount;
		y = y / pointerCount;
		if (pointerCount != mLastPointerCount) {
			mLastX = x;
			mLastY = y;
		}
		mLastPointerCount = pointerCount;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Moves the image by the distance the finger centroid has moved since the last event.
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			checkBorder();
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Resetting to zero makes the next gesture start from its own first position.
			mLastPointerCount = 0;
			break;
		}
		return true;
	}

	/// 图片不能小于正方形框, 也不能移出框
	private void checkBorder() {
		Drawable d = mZoomImageView.getDrawable();
		if (d == null) {
			return;
		}
		// Maps the image bounds through the matrix to find where the image currently sits on
		// screen.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		int frame = getFrameSize();
		if (rect.width() < frame || rect.height() < frame) {
			// Example: a 300 frame and a 250x400 image give max(1.2, 0.75) = 1.2, which grows the
			// image to 300x480 about the view centre.
			float scale = Math.max(frame / rect.width(), frame / rect.height());
			mMatrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mMatrix.mapRect(rect);
		}
		float left = mHorizontalPadding;
		float top = (getHeight() - frame) / 2f;
		float dx = 0, dy = 0;
		// A left edge inside the frame is moved left to the frame; otherwise a right edge falling
		// short of the frame is moved right. Top and bottom are handled the same way.
		if (rect.left > left) {
			dx = left - rect.left;
		} else if (rect.right < left + frame) {
			dx = left + frame - rect.right;
		}
		if (rect.top > top) {
			dy = top - rect.top;
		} else if (rect.bottom < top + frame) {
			dy = top + frame - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		mZoomImageView.setImageMatrix(mMatrix);
	}

	private int getFrameSize() {
		return getWidth() - 2 * mHorizontalPadding;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int frame = getFrameSize();
		int top = (getHeight() - frame) / 2;
		canvas.drawRect(mHorizontalPadding, top, mHorizontalPadding + frame, top + frame, mBorderPaint);
	}

	/**
	 * 裁剪正方形框内的图片
	 */
	public Bitmap clip() {
		// Draws only the image view, so the white outline is not part of the result.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		mZoomImageView.draw(canvas);
		int frame = getFrameSize();
		// Crops the square at the frame's position. Bitmap.createBitmap requires a positive width
		// and height, so the view must be wider than twice the inset.
		return Bitmap.createBitmap(bitmap, mHorizontalPadding, (getHeight() - frame) / 2, frame, frame);
	}
}
