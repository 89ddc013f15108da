/*
 * Builds a dialog with one tappable row and a text label. Tapping the row hands the dialog to the
 * LongClickDialogListener, which decides what happens next, including whether to dismiss it. The
 * listener field is read at tap time, so setting it after create still works, while the text is
 * read once during create.
 */
package com.brinedor.instapage.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.instapage.R;

public class LongDialog extends Dialog{
	public LongDialog(Context context, int theme) {
		super(context, theme);
	}
	public LongDialog(Context context) {
		super(context);
	}
	
	public static class Builder {
		
		private Context context;
		private String texString;
		private View contentView;
		private RelativeLayout longBtn;
		LongClickDialogListener mListener;
		
		public Builder(Context context){
			this.context = context;
		}
		
		public void setText(String textString){
			texString = textString;
		}
		
		public void setText(int text){
			texString = context.getResources().getString(text);
		}
		
		public Builder setContentView(View v){
			this.contentView = v;
			return this;
		}
		
		public void setListener(LongClickDialogListener longClickDialogListener)
		{
			this.mListener = longClickDialogListener;
		}
		
		public LongDialog create() {
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final LongDialog dialog = new LongDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.long_dialog_view, null);


			longBtn = (RelativeLayout) layout.findViewById(R.id.long_layout);
			longBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (mListener != null) {

						// Nothing here dismisses the dialog; the listener gets it so that it can.
						mListener.longClickDialogListener(dialog);
					}
				}
			});
			
			TextView textView = (TextView) layout.findViewById(R.id.long_text);
			String value = "";
					
			if (!TextUtils.isEmpty(texString)) {
				value = texString;
			}
			// Null or empty text gives an empty label.
			textView.setText(TextUtils.isEmpty(texString) ? "" : value);
			dialog.setContentView(layout);
			return dialog;
		}
	}
	
	public static interface LongClickDialogListener{
		public void longClickDialogListener(Dialog dialog);
	}
}
