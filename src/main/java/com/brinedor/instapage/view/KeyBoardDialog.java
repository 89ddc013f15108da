/*
 * Builds a dialog around an inflated editor layout whose text field starts with the builder's
 * text, is capped at a character limit, and reports to an EditorTextListener. The listener's
 * dismissCurrentDialog runs when the keyboard-aware root layout reports the soft keyboard hidden,
 * and closeKeyBoardCall runs when the modify button is tapped with text that is not only spaces.
 * Setters must be called before create, which reads them once; getEditText and isHide use views
 * that exist only after create has run.
 */
package com.brinedor.instapage.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.brinedor.activity.textview.ClearableEditText;
import com.brinedor.instapage.R;
import com.brinedor.softkeyboard.KeyboardListenRelativeLayout;

public class KeyBoardDialog extends Dialog {

	public KeyBoardDialog(Context context, int theme) {
		super(context, theme);
	}

	public KeyBoardDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String texString;
		private View contentView;
		/**
		 * Stays 0 unless setCharNum is called; create turns it into a LengthFilter maximum, so a
		 * zero limit accepts no typed characters.
		 */
		private int limitedCharNum;
		private KeyboardListenRelativeLayout relativeLayout;
		EditorTextListener mListener;
		ClearableEditText editText;
		private RelativeLayout bg;
		private RelativeLayout textEditorBar;

		public Builder(Context context) {
			this.context = context;
		}
		
		public void setEditorListener(EditorTextListener textListener)
		{
			this.mListener = textListener;
		}

		public void setText(String textString) {
			texString = textString;
		}

		public void setText(int text) {
			texString = context.getResources().getString(text);
		}
		
		public void setCharNum(int n) {
			limitedCharNum = n;
		}
		
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public EditText getEditText()
		{
			return editText;
		}
		
		public void isHide(boolean flag)
		{
			if (flag) {
				textEditorBar.setVisibility(View.GONE);
			}else {
				textEditorBar.setVisibility(View.VISIBLE);
			}
		}
		
		public KeyBoardDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final KeyBoardDialog dialog = new KeyBoardDialog(context,
					R.style.KeyBoardDialog);
			View layout = inflater.inflate(R.layout.view_keyboard, null);

			relativeLayout = (KeyboardListenRelativeLayout) layout
					.findViewById(R.id.keyboard);
			// Only the hide state is handled; other keyboard states fall through the switch and do
			// nothing.
			relativeLayout
					.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
						@Override
						public void onKeyboardStateChanged(int state) {
							switch (state) {
							case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE:

								if (mListener != null) {
									mListener.dismissCurrentDialog();
									
								}
								break;
							}
						}
					});

			String value = "";

			if (!TextUtils.isEmpty(texString)) {
				value = texString;
			}

			editText = (ClearableEditText) layout
					.findViewById(R.id.textEditor);

			// The cursor is placed after the preset text, so "hello" puts the selection at index
			// 5, and empty or null text leaves it at 0.
			editText.setText(!TextUtils.isEmpty(value) ? value : "");
			editText.setSelection(!TextUtils.isEmpty(value) ? value.length() : 0);
			// The filter is installed after setText, so it limits later edits but does not cut
			// down the preset text.
			editText.setFilters(new InputFilter[] {
					new InputFilter.LengthFilter(limitedCharNum)
					});
			editText.setVisibility(View.VISIBLE);
			
			Button textModifyButton = (Button) layout
					.findViewById(R.id.textModifyButton);
			textModifyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (mListener != null) {
						
						String text = editText.getText().toString();
						// Removing spaces rejects blank input: "   " has length 3 but becomes ""
						// and is ignored, while "a b" passes and triggers the callback.
						if (text.length() > 0 && !text.replaceAll(" ", "").equalsIgnoreCase("")) {
							mListener.closeKeyBoardCall();
						}
						
						
					}
				}
			});
		
			// isHide depends on this reference, so it can only be called after create.
			textEditorBar = (RelativeLayout) layout.findViewById(R.id.textEditorBar);

			dialog.setContentView(layout);
			return dialog;
		}
	}

	

	public static interface EditorTextListener {
		void dismissCurrentDialog();
		void closeKeyBoardCall();
	}
}
