/*
 * Wraps each non-null background given to the button in a single-layer drawable that reacts to
 * state: darkened through a lighting filter when pressed, drawn with alpha 100 of 255 when
 * disabled, and plain otherwise. The wrapper reads the state array on each change and reapplies
 * the filter or alpha.
 */
package com.brinedor.instapage.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Desc: 自动显示按下状态的按钮, 背景按下时变暗, 不可用时半透明
 */
public class SAutoBgButton extends Button {

	public SAutoBgButton(Context context) {
		super(context);
	}

	public SAutoBgButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SAutoBgButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		// Null and already wrapped drawables pass through as they are, so a wrapped background
		// isn't wrapped again.
		if (d == null || d instanceof SAutoBgButtonBackgroundDrawable) {
			super.setBackgroundDrawable(d);
			return;
		}
		super.setBackgroundDrawable(new SAutoBgButtonBackgroundDrawable(d));
	}

	/**
	 * 根据按钮状态改变背景的颜色
	 */
	protected class SAutoBgButtonBackgroundDrawable extends LayerDrawable {

		/**
		 * LightingColorFilter multiplies each RGB channel by the matching channel of LTGRAY, so
		 * the pressed background turns darker.
		 */
		protected ColorFilter pressedFilter = new LightingColorFilter(Color.LTGRAY, 1);
		protected int disabledAlpha = 100;

		public SAutoBgButtonBackgroundDrawable(Drawable d) {
			super(new Drawable[] { d });
		}

		@Override
		protected boolean onStateChange(int[] states) {
			boolean enabled = false;
			boolean pressed = false;
			for (int state : states) {
				if (state == android.R.attr.state_enabled) {
					enabled = true;
				} else if (state == android.R.attr.state_pressed) {
					pressed = true;
				}
			}
			// mutate keeps the filter and alpha from spreading to other drawables that share the
			// same constant state.
			mutate();
			// A pressed state without enabled falls to the disabled branch, so a disabled button
			// doesn't darken when pressed.
			if (enabled && pressed) {
				setColorFilter(pressedFilter);
			} else if (!enabled) {
				setColorFilter(null);
				setAlpha(disabledAlpha);
			} else {
				setColorFilter(null);
				setAlpha(255);
			}
			invalidateSelf();
			return super.onStateChange(states);
		}

		@Override
		public boolean isStateful() {
			// Returning true makes the view pass its state changes to onStateChange.
			return true;
		}
	}
}
