/*
 * Hosts a description editor capped at 150 characters with a label showing how many remain. A text
 * watcher updates the label on every change and turns it red at zero. setEditextValue preloads
 * text, and updateViewData pushes the current text to the NotificationDataUpdate listener.
 */
package com.brinedor.instapage.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.activity.textview.ClearableEditText;
import com.brinedor.instapage.R;
import com.brinedor.instapage.userinfo.ui.UserInfoFragment;

public class UserInfoDescView extends RelativeLayout {
	public static final int MAX_VALUE = 150;
	/**
	 * Static, so every instance writes the same remaining-count value from its watcher.
	 */
	public static int count;
	private static final String TAG = UserInfoDescView.class.getSimpleName();
	private Context mContext;
	private LayoutInflater layoutInflater;
	private ClearableEditText textEditor;
	private TextView countText;
	private UserInfoFragment.NotificationDataUpdate mListener;

	public UserInfoDescView(Context context) {
		super(context);
		this.mContext = context;
		this.layoutInflater = LayoutInflater.from(this.mContext);
		initView();
	}

	public void setListener(UserInfoFragment.NotificationDataUpdate listener) {
		this.mListener = listener;
	}

	public UserInfoDescView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.layoutInflater = LayoutInflater.from(this.mContext);
		initView();
	}

	public void initView() {
		View view = this.layoutInflater.inflate(R.layout.user_info_editor_desc_view, this, true);
		textEditor = (ClearableEditText) view.findViewById(R.id.textEditor);
		textEditor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		textEditor.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// With the 150 filter the count stays at 0 or above: 140 characters give 10 in
				// black, 150 give 0 in red.
				count = MAX_VALUE - s.length();
				if (count == 0) {
					countText.setTextColor(getResources().getColor(R.color.red));
				} else {
					countText.setTextColor(getResources().getColor(R.color.black));
				}
				countText.setText(String.valueOf(count));
			}
		});

		textEditor.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_VALUE) });

		// The watcher reads countText only when the text changes after initView, so assigning it
		// here is still in time.
		countText = (TextView) view.findViewById(R.id.count_text);
		countText.setText(String.valueOf(MAX_VALUE));
	}

	public void setEditextValue(String value) {
		if (value != null) {
			// setText below also runs the watcher, which sets the colour; this line then writes a
			// count computed from the value as given.
			int count = MAX_VALUE - value.length();
			textEditor.setText(value);
			textEditor.onFocusChange(textEditor, true);
			countText.setText(String.valueOf(count) + "");
		} else {
			// Null clears the editor and resets the label to the full 150.
			Log.e(TAG, TAG + ":::Value is Null");
			textEditor.setText("");
			countText.setText(String.valueOf(MAX_VALUE));
		}
	}

	/**
	 * Sends the editor's current text to the listener; without a listener nothing happens.
	 */
	public void updateViewData() {
		String value = textEditor.getText().toString();
		if (mListener != null) {
			mListener.notificationDescUpdate(value);
		}
	}

	public EditText getEditText() {
		return textEditor;
	}
}
