/*
 * Backs a list of CommendAblumInfoList entries, rendering each into a commend_cell_view row with
 * user name, body text, avatar and formatted time. The adapter keeps its own ArrayList, which
 * setItemInfos and setAddItemInfo append to and deleteSpecifyElement removes from, each followed
 * by notifyDataSetChanged. getView reuses rows through a Holder kept as the view tag and fills
 * them in setHoldViewByInfo, which also stores the row position on the avatar view. Tapping an
 * avatar reads that position back in getModel and passes the matching entry to the attached
 * CommendActivity's customClick.
 */
package com.brinedor.instapage.jscode;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.instapage.CommendActivity;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadOptions;
import com.brinedor.instapage.Utils.TimeUtil;
import com.brinedor.instapage.commend.CommendAblumInfoList;
import com.brinedor.instapage.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CommendAdapter extends BaseAdapter {

	public static final String TAG = "CommendAdapter";

	// Durations in seconds
	public static final long ONE_HOUR = 60 * 60;
	public static final long ONE_DAY = ONE_HOUR * 24;
	/**
	 * ONE_MONTH is a fixed 30 days, 2,592,000 seconds, and ONE_YEAR is twelve of those, 360 days
	 * or 31,104,000 seconds, not a calendar year.
	 */
	public static final long ONE_MONTH = ONE_DAY * 30;
	public static final long ONE_YEAR = ONE_MONTH * 12;
	public static final long ONE_MINUTE = 60 * 1;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The two-argument constructor always creates this list; the no-argument constructor leaves it
	 * null, which getCount and getItem treat as empty.
	 */
	private ArrayList<CommendAblumInfoList> items = null;

	/**
	 * Receives avatar taps through customClick; attchActivity must set it before any avatar is
	 * clicked, because the click listener calls it without a null check.
	 */
	private CommendActivity mActivity;

	public static interface CommendListAdapterLisener {
		void onCellInfoClicked(JSONObject username);
	}

	public CommendAdapter() {
	}

	public CommendAdapter(Context context,
			ArrayList<CommendAblumInfoList> items) {
		mContext = context;

		// Copies the caller's entries into a fresh list, so later changes to the caller's list do
		// not change what the adapter shows.
		this.items = new ArrayList<CommendAblumInfoList>();

		if (items != null && items.size() > 0) {
			this.items.addAll(items);
		}

		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		if (items == null || items.size() <= 0) {
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		if (items == null || items.size() <= 0) {
			return null;
		}
		return items.get(position);
	}

	/**
	 * Returns the live internal list, not a copy; changes made through it skip
	 * notifyDataSetChanged, so the caller must refresh the view itself.
	 */
	public List<CommendAblumInfoList> getDataList() {
		return items;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Empties the list without notifying, so the view keeps its old rows until a later set call or
	 * notifyDataSetChanged.
	 */
	public void clearItems() {
		if (items != null) {
			items.clear();
		}
	}

	public void attchActivity(CommendActivity activity) {
		mActivity = activity;
	}

	/**
	 * Appends rather than replaces; null input is ignored with no refresh, while an empty list
	 * still triggers a refresh.
	 */
	public void setItemInfos(ArrayList<CommendAblumInfoList> initialItems) {
		if (initialItems != null) {
			this.items.addAll(initialItems);
			notifyDataSetChanged();
		}
	}

	/**
	 * Also appends, but refreshes the view even when the input is null or empty.
	 */
	public void setAddItemInfo(ArrayList<CommendAblumInfoList> initialItems) {
		if (initialItems != null && initialItems.size() > 0) {
			this.items.addAll(initialItems);
		}
		notifyDataSetChanged();
	}

	public void deleteSpecifyElement(CommendAblumInfoList ablumInfoList) {
		if (this.items != null && this.items.size() > 0 && ablumInfoList != null) {
			// ArrayList.remove(Object) matches with equals and removes only the first matching
			// entry.
			this.items.remove(ablumInfoList);
			notifyDataSetChanged();
		}
	}

	private static class Holder {
		RelativeLayout commendCell;
		TextView userName;
		TextView inputContent;
		CircleImageView imgIcon;
		TextView updateTime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		CommendAblumInfoList ablumInfoList = items.get(position);

		if (convertView != null) {
			// A recycled row already carries the Holder built in the inflate branch below, so the
			// view lookups are skipped.
			holder = (Holder) convertView.getTag();

		} else {

			convertView = mInflater.inflate(R.layout.commend_cell_view, parent,
					false);

			holder = new Holder();
			holder.commendCell = (RelativeLayout) convertView
					.findViewById(R.id.commend_cell);
			holder.userName = (TextView) convertView
					.findViewById(R.id.txt_user_name);
			holder.inputContent = (TextView) convertView
					.findViewById(R.id.txt_input_content);
			holder.imgIcon = (CircleImageView) convertView
					.findViewById(R.id.img_icon);
			// The listener is attached once per inflated view and reads the position from the
			// avatar's tag at click time, because the same view is later reused for other
			// positions.
			holder.imgIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					CommendAblumInfoList infoList;
					infoList = getModel(v);
					mActivity.customClick(infoList);
				}

			});
			holder.updateTime = (TextView) convertView
					.findViewById(R.id.update_time);
			convertView.setTag(holder);
		}

		if (ablumInfoList != null) {

			setHoldViewByInfo(holder, ablumInfoList, position);
		}
		return convertView;
	}

	private void setHoldViewByInfo(Holder holder, CommendAblumInfoList info,
			int postion) {
		if (info == null || holder == null) {
			return;
		}
		// Only an all-digit createdAt is formatted: "12345" has no match for \D+ and goes to
		// TimeUtil.revertTime, while "12:30" matches at ':' and is only logged, leaving the time
		// text as it was.
		if (info.createdAt.length() > 0) {
			String rex = "\\D+";
			Pattern p = Pattern.compile(rex);
			Matcher m = p.matcher(info.createdAt);
			Boolean hasNonDigit = m.find();
			if (hasNonDigit) {
				Log.v(TAG, "CommendAdapter:::LIKE_NUM::::" + "格式错误");
			} else {
				holder.updateTime.setText(TimeUtil.revertTime(mContext,
						info.createdAt));
			}
		}

		// Only the exact string "1" picks the shallow blue color; any other value, null included,
		// gives black.
		if("1".equals(info.isOwner)) {
			holder.userName.setTextColor(mContext.getResources().getColor(R.color.shallow_blue));
		}else {
			holder.userName.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		// A null or empty name is shown as an empty string.
		holder.userName
				.setText(!TextUtils.isEmpty(info.userinfo.uname) ? info.userinfo.uname : "");
		String prefixionString = mContext.getResources().getString(
				R.string.reply);
		String contentText = "";
		StringBuilder appendBuilder = new StringBuilder(prefixionString);

		// Any rebody other than "" (null included) builds "<reply prefix> <reuser name>: <body>",
		// so body "hi" from reuser "u1" reads "<prefix> u1: hi"; otherwise the body is shown
		// alone.
		if (!"".equals(info.rebody)) {
			appendBuilder.append(" ");
			appendBuilder.append(info.reuserinfo.uname).append(":")
					.append(" ");
			appendBuilder.append(info.body);
			contentText = appendBuilder.toString();
		} else {
			contentText = info.body;
		}
		holder.inputContent
				.setText(!TextUtils.isEmpty(contentText) ? contentText : "");
		CommendAdapter.displayImageView(holder.imgIcon, info.userinfo.icon);
		// Set on every bind so a reused avatar view always points at its current row when getModel
		// reads it.
		holder.imgIcon.setTag(postion);
	}

	private static void displayImageView(ImageView imageView, String picUrl) {

		// Null or empty URLs are skipped, leaving whatever image the view already shows.
		if (imageView != null && picUrl != null && picUrl.length() > 0) {

			Object loadedUrl = imageView.getTag(R.id.image_loader_url);

			// The last requested URL is kept under a separate tag key so a recycled row asked for
			// the same avatar does not start the load again.
			if (loadedUrl == null
					|| (loadedUrl != null && !loadedUrl.equals(picUrl))) {

				imageView.setTag(R.id.image_loader_url, picUrl);
				ImageLoader.getInstance()
						.displayImage(
								picUrl,
								imageView,
								ReadOptions
										.getListOptions(R.drawable.gr_default_music),
								null, null);

			}
		}
	}

	private CommendAblumInfoList getModel(final View v) {

		Object objTag = v.getTag();
		int pos;
		if (objTag instanceof Integer) {
			pos = (Integer) objTag;
			// An out-of-range or non-Integer tag, such as a position left over after rows were
			// deleted, yields null instead of throwing.
			if (pos >= 0 && pos < items.size()) {
				return items.get(pos);
			}
		}

		return null;
	}
}
