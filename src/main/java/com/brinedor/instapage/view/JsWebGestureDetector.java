/*
 * Reports single taps on a web page to a listener while every boolean callback returns false, so
 * the page still handles all touches itself.
 */
package com.brinedor.instapage.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Desc: 网页上的手势: 单击交给监听, 不截获事件, 网页照常响应
 */
public class JsWebGestureDetector implements GestureDetector.OnGestureListener {

	private InterceptListener mListener;

	public JsWebGestureDetector(Context context, InterceptListener listener) {
		mListener = listener;
	}

	public interface InterceptListener {
		/// 单击网页
		void singleTapCall();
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
		// With no listener a tap does nothing here, and it is still left to the page.
		if (mListener != null) {
			mListener.singleTapCall();
		}
		// Returning false leaves the tap unconsumed.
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
		return false;
	}
}
