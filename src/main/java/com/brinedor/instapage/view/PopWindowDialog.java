/*
 * Builds a bottom-styled sheet with up to two optional action buttons and a cancel button, each
 * reporting its index constant and the dialog to one ButtonListener. An action button appears only
 * if its text was set before create, while the listener field is read at tap time. onTouchEvent
 * dismisses the dialog on any touch that none of its views consumes.
 */
package com.brinedor.instapage.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.brinedor.instapage.R;

public class PopWindowDialog extends Dialog {
	public static final String TAG = PopWindowDialog.class.getSimpleName();
	/**
	 * Index values passed as the first argument of listenrCall.
	 */
	public static final int BUTTON_TOP = 1;
	public static final int BUTTON_CENTER = 2;
	public static final int BUTTON_CANCEL = 3;

	protected PopWindowDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	protected PopWindowDialog(Context context) {
		super(context);
	}

	public PopWindowDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this != null && this.isShowing()) {
			this.dismiss();
		}
		return false;
	}

	public static class Builder {

		private Context context;
		private String buttonTopText;
		private String buttonCenterText;
		private String buttonCancelText;
		private View contentView;
		private Button buttonTop;
		private Button buttonCenter;
		private Button buttonCancle;
		ButtonListener buttonListener;

		public Builder(Context context) {
			this.context = context;
		}

		public void setListener(ButtonListener buttonListener) {
			this.buttonListener = buttonListener;
		}

		/**
		 * A null text leaves the matching button hidden; an empty string still shows it.
		 */
		public void setButtonAtrr(String buttonTopText, String buttonCenterText) {
			this.buttonTopText = buttonTopText;
			this.buttonCenterText = buttonCenterText;
		}

		/**
		 * Both resource ids are resolved immediately, so the context must hold strings for each.
		 */
		public void setButtonAtrr(int buttonTopText, int buttonCenterText) {
			this.buttonTopText = context.getResources().getText(buttonTopText).toString();
			this.buttonCenterText = context.getResources().getText(buttonCenterText).toString();
		}

		public PopWindowDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final PopWindowDialog dialog = new PopWindowDialog(context, R.style.MyDialogStyleBottom);
			View layout = inflater.inflate(R.layout.dialog_pop_style_layout, null);

			buttonTop = (Button) layout.findViewById(R.id.btn_view_one);
			buttonCenter = (Button) layout.findViewById(R.id.btn_view_two);
			buttonCancle = (Button) layout.findViewById(R.id.btn_cancel);

			// Both start hidden so only buttons with text appear, for example only the top one
			// when buttonCenterText is null.
			buttonTop.setVisibility(View.GONE);
			buttonCenter.setVisibility(View.GONE);

			if (buttonTopText != null) {

				buttonTop.setText(buttonTopText);
				buttonTop.setVisibility(View.VISIBLE);
				buttonTop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (buttonListener != null) {

							buttonListener.listenrCall(BUTTON_TOP, dialog);
						}
					}
				});
			}

			if (buttonCenterText != null) {
				buttonCenter.setText(buttonCenterText);
				buttonCenter.setVisibility(View.VISIBLE);
				buttonCenter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (buttonListener != null) {

							buttonListener.listenrCall(BUTTON_CENTER, dialog);
						}
					}
				});
			}

			// Cancel is always wired but does not close the dialog itself; the listener must
			// dismiss it on BUTTON_CANCEL.
			buttonCancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (buttonListener != null) {

						buttonListener.listenrCall(BUTTON_CANCEL, dialog);
					}

				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}

	public static interface ButtonListener {
		public void listenrCall(int index, Dialog dialog);
	}
}
