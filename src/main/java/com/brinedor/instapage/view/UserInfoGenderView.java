/*
 * Two-choice gender picker with two tappable frames, each holding a label and a check image.
 * Tapping a frame first reports that frame's label text to the listener given to setListener, then
 * shows that frame's check image and hides the other one. setSelectGender sets the same visibility
 * from a stored value, matching it without regard to case against the two gender string resources.
 * Both constructors run initView, so the child views exist before any setter is called.
 */
package com.brinedor.instapage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.instapage.R;
import com.brinedor.instapage.userinfo.ui.UserInfoFragment;

public class UserInfoGenderView extends RelativeLayout {

	private static final String TAG = UserInfoGenderView.class.getSimpleName();

	private Context mContext;
	private LayoutInflater layoutInflater;

	private FrameLayout manLayout;
	private FrameLayout girlLayout;
	private ImageView manImag;
	private ImageView girlImag;
	private TextView manText;
	private TextView girlText;
	/**
	 * Receives the label text of a tapped frame. It may stay null, and then a tap only switches
	 * the check images.
	 */
	private UserInfoFragment.NotificationDataUpdate mListener;

	public UserInfoGenderView(Context context) {
		super(context);
		mContext = context;
		layoutInflater = LayoutInflater.from(mContext);
		initView();
	}

	public UserInfoGenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		layoutInflater = LayoutInflater.from(mContext);
		initView();
	}

	public void setListener(UserInfoFragment.NotificationDataUpdate mListener) {
		this.mListener = mListener;
	}

	public void initView() {
		View view = layoutInflater.inflate(R.layout.user_info_select_view,
				this, true);

		// The click handlers use manImag, manText and the other child views, which are looked up
		// only further down. This works because a click can only arrive after initView has
		// returned.
		manLayout = (FrameLayout) view.findViewById(R.id.frameLayout1);
		manLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mListener != null) {
					// The displayed label text is what gets reported, so the listener receives
					// whatever the layout shows, not a fixed key.
					mListener.notificationGenderUpdate(manText.getText()
							.toString());
				}

				manImag.setVisibility(View.VISIBLE);
				girlImag.setVisibility(View.GONE);
			}
		});

		girlLayout = (FrameLayout) view.findViewById(R.id.frameLayout2);
		girlLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.notificationGenderUpdate(girlText.getText()
							.toString());
				}

				manImag.setVisibility(View.GONE);
				girlImag.setVisibility(View.VISIBLE);
			}
		});

		manImag = (ImageView) view.findViewById(R.id.gr_male);
		girlImag = (ImageView) view.findViewById(R.id.gr_female);
		manText = (TextView) view.findViewById(R.id.man_text);
		girlText = (TextView) view.findViewById(R.id.girl_text);
	}

	/**
	 * A null value, or one that matches neither resource, leaves both images as they are. A value
	 * that differs from the man_gender text only in letter case still matches: the label is
	 * rewritten to the exact resource text and only the male check image is shown.
	 */
	public void setSelectGender(String gender) {
		if (gender != null) {

			if (gender.equalsIgnoreCase(mContext.getResources()
					.getText(R.string.man_gender).toString())) {
				manText.setText(mContext.getResources().getText(
						R.string.man_gender));
				manImag.setVisibility(View.VISIBLE);
				girlImag.setVisibility(View.GONE);
			} else if (gender.equalsIgnoreCase(mContext.getResources()
					.getText(R.string.girl_gender).toString())) {
				girlText.setText(mContext.getResources().getText(
						R.string.girl_gender));
				manImag.setVisibility(View.GONE);
				girlImag.setVisibility(View.VISIBLE);
			}
		}
	}
}
