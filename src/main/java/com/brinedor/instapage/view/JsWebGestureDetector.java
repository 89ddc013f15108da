package com.brinedor.instapage.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Desc: 网页上的手势: 单击和左右快速滑动交给监听, 不截获事件, 网页照常响应
 */
public class JsWebGestureDetector implements GestureDetector.OnGestureListener {

	private InterceptListener mListener;
	private int minFlingDistance;

	public JsWebGestureDetector(Context context, InterceptListener listener) {
		mListener = listener;
		minFlingDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
	}

	public interface InterceptListener {
		/// 单击网页
		void singleTapCall();

		/// 左右快速滑动, toLeft为向左滑
		void flingCall(boolean toLeft);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (mListener != null) {
			mListener.singleTapCall();
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		if (Math.abs(dx) > minFlingDistance && Math.abs(dx) > Math.abs(e2.getY() - e1.getY()) && mListener != null) {
			mListener.flingCall(dx < 0);
		}
		return false;
	}
}
