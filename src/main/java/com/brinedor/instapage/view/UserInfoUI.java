/*
 * Profile summary panel with four tappable rows: avatar, name, gender and a status description.
 * Each text row reuses the same included layout, so initView looks up type_text and example_text
 * inside each include and sets the label from a string resource. Tapping the name, gender or
 * description row wraps that row's current text in a Bundle under "userInfo" and passes it to the
 * matching EditorBtnListener method; tapping the avatar row passes null. Callers fill the rows
 * through setUserBaseInfo or the single setters, most of which go through setViewText, and the
 * avatar is loaded by URI with Universal Image Loader.
 */
package com.brinedor.instapage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class UserInfoUI extends RelativeLayout {

	public static final String HEAD_STRING = "HEAD_STRING";
	public static final String DESC_STRING = "DESC_STRING";
	public static final String GENDER_STRING = "GENDER_STRING";
	public static final String NAME_STRING = "NAME_STRING";

	private static final String TAG = UserInfoUI.class.getSimpleName();
	private Context mContext;
	private LayoutInflater layoutInflater;

	private RelativeLayout descInclude;
	private RelativeLayout genderInclude;
	private RelativeLayout nameInclude;
	private TextView descType;
	private TextView genderType;
	private TextView nameType;
	private TextView descText;
	private TextView genderText;
	private TextView nameText;
	private ImageView headImg;
	private ImageView headMoreImg;
	private FrameLayout headView;
	private FrameLayout descView;
	private FrameLayout genderView;
	private FrameLayout nameView;
	private String uid;

	public UserInfoUI(Context context) {
		super(context);
		mContext = context;
		layoutInflater = LayoutInflater.from(mContext);
		initView();
	}

	public UserInfoUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		layoutInflater = LayoutInflater.from(mContext);
		initView();
	}

	/**
	 * Callbacks for row taps. Each one receives the row's current text wrapped by getBundle,
	 * except headListenerCall, which gets null.
	 */
	public interface EditorBtnListener {
		public void headListenerCall(Bundle bundle);

		public void nameListenerCall(Bundle bundle);

		public void genderListenerCall(Bundle bundle);

		public void introduceListenerCall(Bundle bundle);
	}

	private EditorBtnListener editorBtnListener;
	/**
	 * Passed to each avatar load in setViewText, so it must be set before the icon is set in order
	 * to take effect. It may be null.
	 */
	private ImageLoadingListener imageLoadingListener;

	public void setEditorBtnListener(EditorBtnListener editorBtnListener) {
		this.editorBtnListener = editorBtnListener;
	}

	public void setImageLoaderListener(ImageLoadingListener imageLoaderlistener) {
		this.imageLoadingListener = imageLoaderlistener;
	}

	public void initView() {
		View view = layoutInflater.inflate(R.layout.user_info_view, this, true);

		headView = (FrameLayout) view.findViewById(R.id.head_view);
		headView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps made before setEditorBtnListener is called do nothing.
				if (editorBtnListener != null) {
					editorBtnListener.headListenerCall(null);
				}
			}
		});
		headImg = (ImageView) view.findViewById(R.id.head_img);

		
		nameView = (FrameLayout)view.findViewById(R.id.name_id);
		nameView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is read at tap time, so the bundle carries what is shown at that
				// moment, including an empty string if nothing was ever set.
				String nName = getTextValue(nameText);
				Bundle bundle = getBundle(nName);
				if (editorBtnListener != null) {
					editorBtnListener.nameListenerCall(bundle);
				}
			}
		});
		
		nameInclude = (RelativeLayout) view.findViewById(R.id.name_include);
		// The lookup is limited to nameInclude because every include holds views with the same
		// type_text and example_text ids. Searching from the root would return only the first
		// match.
		nameType = (TextView) nameInclude.findViewById(R.id.type_text);
		nameType.setText(getResources().getText(R.string.user_name).toString());
		nameText = (TextView) nameInclude.findViewById(R.id.example_text);

		genderView = (FrameLayout) view.findViewById(R.id.gender_id);
		genderView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String gName = getTextValue(genderText);
				Bundle bundle = getBundle(gName);
				if (editorBtnListener != null) {
					editorBtnListener.genderListenerCall(bundle);
				}
			}
		});

		genderInclude = (RelativeLayout) view
				.findViewById(R.id.gender_include);

		genderType = (TextView) genderInclude.findViewById(R.id.type_text);
		genderType.setText(getResources().getText(
				R.string.user_gender).toString());
		genderText = (TextView) genderInclude
				.findViewById(R.id.example_text);

		descView = (FrameLayout) view.findViewById(R.id.desc_id);
		descView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String desc = getTextValue(descText);
				Bundle bundle = getBundle(desc);
				if (editorBtnListener != null) {
					editorBtnListener.introduceListenerCall(bundle);
				}
			}
		});
		
		descInclude = (RelativeLayout) view.findViewById(R.id.desc_include);
		descType = (TextView) descInclude.findViewById(R.id.type_text);
		descType.setText(getResources().getText(R.string.whats_up).toString());
		descText = (TextView) descInclude.findViewById(R.id.example_text);

	}

	/**
	 * A null argument leaves the matching row unchanged and logs an error, because setViewText
	 * skips null content. uid is stored even when it is null.
	 */
	public void setUserBaseInfo(String uid, String uname, String ugender,
			String udesc, String icon) {
		this.uid = uid;
		setViewText(nameText, uname);
		setViewText(genderText, ugender);
		setViewText(descText, udesc);
		setViewText(headImg, icon);
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setGenderText(String ugender) {
		setViewText(genderText, ugender);
	}

	public void setNameText(String uname) {
		setViewText(nameText, uname);
	}

	public void setIcon(String icon) {
		setViewText(headImg, icon);
	}

	/**
	 * Unlike the other setters, this one writes straight to descText, so a null value is not
	 * skipped.
	 */
	public void setDescText(String udesc) {
		descText.setText(udesc);
	}

	public void setImageBitmap(Bitmap bitmap) {
		// A null bitmap keeps the current image.
		if (bitmap != null) {
			headImg.setImageBitmap(bitmap);
		}
	}

	/**
	 * Chooses by view type: a TextView gets the content as its text, and an ImageView treats the
	 * content as an image URI. A null view does nothing, and any other view type is ignored.
	 */
	public void setViewText(View v, String content) {
		if (v != null) {
			if (content != null) {

				if (v instanceof TextView) {
					TextView txt = (TextView) v;
					txt.setText(content);
				} else if (v instanceof ImageView) {
					// for image views the content is the image URI
					ImageView icon = (ImageView) v;
					// The final null means no progress listener is registered for the load.
					ImageLoader.getInstance().displayImage(content, icon,
							ReadOptions.getListOptions(R.drawable.gr_default_profile),imageLoadingListener, null);
				}
			} else {
				Log.e(TAG, TAG + "Text is Null");
			}
		}
	}

	/**
	 * Returns an empty string for anything that is not a TextView, so callers never get null.
	 */
	private String getTextValue(View v) {
		String content = "";
		if (v instanceof TextView) {
			TextView text = (TextView) v;
			content = text.getText().toString();
		}

		return content;
	}

	/**
	 * Returns null only for a null key. The row taps always pass a non-null string, so their
	 * bundles are never null. For example, a name row showing "abc" produces a bundle that maps
	 * "userInfo" to "abc".
	 */
	public Bundle getBundle(String key) {
		Bundle bundle = null;
		if (key != null) {
			bundle = new Bundle();
			bundle.putString("userInfo", key);
		}

		return bundle;
	}

	/**
	 * Turns the tap targets, including the avatar image, on or off together. The label and value
	 * text views are left as they are.
	 */
	public void setEnabledBtn(boolean enabled){
		headView.setEnabled(enabled);
		descView.setEnabled(enabled);
		headImg.setEnabled(enabled);
		nameView.setEnabled(enabled);
		genderView.setEnabled(enabled);
		descView.setEnabled(enabled);
		
	}
}
