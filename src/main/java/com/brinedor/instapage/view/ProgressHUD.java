/*
 * Builds and shows a centred loading dialog in one static call: it inflates the progress_hud
 * layout under the ProgressHUD style, sets the spinner mode and the message, then lightly dims the
 * window behind it.
 */
package com.brinedor.instapage.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinedor.instapage.R;

/**
 * Desc: 居中的加载提示框(转圈 + 文字)
 */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context, int theme) {
		super(context, theme);
	}

	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);
		dialog.setTitle("");
		dialog.setContentView(R.layout.progress_hud);
		((ProgressBar) dialog.findViewById(R.id.spinner)).setIndeterminate(indeterminate);
		// A null or empty message hides the text view, leaving only the spinner.
		if (message == null || message.length() == 0) {
			dialog.findViewById(R.id.message).setVisibility(View.GONE);
		} else {
			((TextView) dialog.findViewById(R.id.message)).setText(message);
		}
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// The window's layout params are edited and written back with setAttributes so the
		// centring and the 0.2 dim take effect.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.2f;
		dialog.getWindow().setAttributes(lp);
		// The dialog is already showing when returned; the caller keeps it to dismiss it.
		dialog.show();
		return dialog;
	}
}
