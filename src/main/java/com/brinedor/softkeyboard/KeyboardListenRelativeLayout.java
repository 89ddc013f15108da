/*
 * Detects the soft keyboard from layout heights. The first layout's bottom is kept as the full
 * height and reported as INIT. A later layout that is shorter while no keyboard is recorded
 * reports SHOW, and returning to the full height reports HIDE.
 */
package com.brinedor.softkeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Desc: 监听软键盘弹出和收起的布局: 窗口被键盘顶小时为显示, 恢复原高度时为隐藏
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

	public static final byte KEYBOARD_STATE_SHOW = -3;
	public static final byte KEYBOARD_STATE_HIDE = -2;
	public static final byte KEYBOARD_STATE_INIT = -1;

	private boolean mHasInit = false;
	private boolean mHasKeyboard = false;
	/**
	 * mHeight only grows, so it holds the tallest bottom seen, taken as the height without a
	 * keyboard.
	 */
	private int mHeight;

	private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;

	public KeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener onKeyboardStateChangedListener) {
		this.onKeyboardStateChangedListener = onKeyboardStateChangedListener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!mHasInit) {
			mHasInit = true;
			mHeight = b;
			notifyState(KEYBOARD_STATE_INIT);
		} else {
			mHeight = mHeight < b ? b : mHeight;
		}

		// E.g. with a full bottom of 1800, a keyboard that shrinks it to 1000 sends SHOW once;
		// further shrinking stays silent until the bottom is back at 1800, which sends HIDE.
		if (mHasInit && mHeight > b && !mHasKeyboard) {
			mHasKeyboard = true;
			notifyState(KEYBOARD_STATE_SHOW);
		}
		if (mHasInit && mHasKeyboard && mHeight == b) {
			mHasKeyboard = false;
			notifyState(KEYBOARD_STATE_HIDE);
		}
	}

	/**
	 * Without a listener the keyboard state is still tracked, only not reported.
	 */
	private void notifyState(int state) {
		if (onKeyboardStateChangedListener != null) {
			onKeyboardStateChangedListener.onKeyboardStateChanged(state);
		}
	}

	public interface IOnKeyboardStateChangedListener {
		public void onKeyboardStateChanged(int state);
	}
}
