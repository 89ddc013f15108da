/*
 * Builds a dialog with a title, a message and up to two buttons, using the
 * dialog_custom_style_layout layout and the Dialog style. The Builder collects texts and
 * listeners. create inflates the layout once, hides the title when it is empty, and hides any
 * button whose text was never set.
 */
package com.brinedor.instapage.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brinedor.instapage.R;

/**
 * Desc: 自定义样式的对话框: 标题, 内容, 两个按钮
 */
public class CustomStyleDialog extends Dialog {

	public CustomStyleDialog(Context context) {
		super(context);
	}

	public CustomStyleDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		/**
		 * A value of -1 means the gravity from the layout is kept.
		 */
		private int messageGravity = -1;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int title) {
			// The resource overloads look up the string immediately, so context must be usable at
			// the time they are called.
			this.title = context.getResources().getString(title);
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getResources().getString(message);
			return this;
		}

		public Builder setMessageGravity(int gravity) {
			this.messageGravity = gravity;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = context.getResources().getString(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getResources().getString(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomStyleDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomStyleDialog dialog = new CustomStyleDialog(context, R.style.Dialog);
			// Inflated without a parent; its size is set by setContentView below.
			View layout = inflater.inflate(R.layout.dialog_custom_style_layout, null);

			TextView titleText = (TextView) layout.findViewById(R.id.title);
			if (TextUtils.isEmpty(title)) {
				titleText.setVisibility(View.GONE);
			} else {
				titleText.setText(title);
			}

			TextView messageText = (TextView) layout.findViewById(R.id.message);
			// A missing message shows as empty text; the view is not hidden.
			messageText.setText(message == null ? "" : message);
			if (messageGravity != -1) {
				messageText.setGravity(messageGravity);
			}

			initButton((Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE, dialog);
			initButton((Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE, dialog);

			dialog.setContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}

		private void initButton(Button button, String text, final DialogInterface.OnClickListener listener,
				final int which, final CustomStyleDialog dialog) {
			// A button whose text was never set is hidden, while an empty string still shows the
			// button.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a listener, the dialog stays open unless the listener closes it;
					// without one, a click simply dismisses the dialog.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
