/*
 * Single-line name editor with a counter of the characters still allowed. A length filter caps
 * input at MAX_VALUE, and a text watcher recomputes the remaining count after each change, writes
 * it into the counter view and colors it red at zero. setEditextValue preloads both the text and
 * the counter. The typed name reaches the listener only when updateViewData is called, not on each
 * keystroke.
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

public class UserInfoNameView extends RelativeLayout {

	private static final String TAG = UserInfoNameView.class.getSimpleName();

	private Context mContext;
	private LayoutInflater layoutInflater;
	private ClearableEditText textEditor;

	public static final int MAX_VALUE = 20;
	/**
	 * Static, so its latest value is shared by every instance of this view. Inside
	 * afterTextChanged the bare name count means this field, because only onTextChanged and
	 * beforeTextChanged have a parameter that shadows it.
	 */
	public static int count;

	private TextView countText;

	private UserInfoFragment.NotificationDataUpdate mListener;

	public UserInfoNameView(Context context) {
		super(context);
		mContext = context;
		layoutInflater = LayoutInflater.from(mContext);
		initView();
	}

	public void setListener(UserInfoFragment.NotificationDataUpdate mListener) {
		this.mListener = mListener;
	}

	public UserInfoNameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		layoutInflater = LayoutInflater.from(mContext);
		initView();
	}

	public void initView() {
		View view = layoutInflater.inflate(
				R.layout.user_info_editor_name_view, this, true);

		textEditor = (ClearableEditText) view.findViewById(R.id.textEditor);

		textEditor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// The watcher uses countText, which is looked up further down. It only fires on text
		// changes made after initView returns.
		textEditor.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			
			}

			@Override
			public void afterTextChanged(Editable s) {
				// remaining characters; shown in red once the limit is reached
				count = MAX_VALUE - s.length();

				// Because the filter caps the text at 20 characters, count runs from 20 down to 0.
				// Typing the 20th character gives 20 - 20 = 0 and turns the counter red; deleting
				// one character gives 1 and turns it black again.
				if(count == 0){
					countText.setTextColor(getResources().getColor(R.color.red));
				}else{
					countText.setTextColor(getResources().getColor(R.color.black));
				}
				countText.setText(String.valueOf(count));
			}
		});

		/*
		 * 对EditText输入长度进行限制
		 */

		textEditor.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_VALUE) });

		countText = (TextView) view.findViewById(R.id.count_text);
		// Start at the full allowance, since the editor is empty right after inflation.
		countText.setText(String.valueOf(MAX_VALUE));
	}

	/**
	 * For a value such as "abcd", setText also triggers afterTextChanged. Then 20 - 4 = 16 is
	 * written to the counter, so it shows 16 either way. A null value clears the editor and resets
	 * the counter to 20.
	 */
	public void setEditextValue(String value) {
		if (value != null) {
			int count = UserInfoNameView.MAX_VALUE - value.length();
			textEditor.setText(value);
			countText.setText(count + "");

		} else {
			Log.e(TAG, TAG + ":::Value is Null");
			textEditor.setText("");
			countText.setText(String.valueOf(MAX_VALUE));
		}
	}

	/**
	 * Call this to push the current text to the listener. Nothing is sent while the user types.
	 */
	public void updateViewData() {

		String info = textEditor.getText().toString();
		if (mListener != null) {
			mListener.notificationNameUpdate(info);
		}
	}

	public EditText getEditText() {

		return textEditor;
	}

}
