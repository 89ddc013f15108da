/*
 * Supplies FollowBarView rows for the follow list from its own copy of the follow entries. Each
 * new row receives the IFollowable given at construction, and rows are rebound from the entry at
 * their position.
 */
package com.brinedor.instapage.profile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brinedor.instapage.R;
import com.brinedor.instapage.view.FollowBarView;

import java.util.ArrayList;
import java.util.List;

public class FollowListAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<FollowManager.FollowInfo> mFansInfoList = null;
	private FollowActivity mActivity;
	private FollowBarView.IFollowable mFollowable = null;

	public FollowListAdapter(Context context,
			List<FollowManager.FollowInfo> fansInfoList,
			FollowBarView.IFollowable followable) {

		this.mContext = context;
		this.mFollowable = followable;
		// Copies the given entries, so the caller's list can change without affecting the adapter;
		// null leaves it empty.
		mFansInfoList = new ArrayList<FollowManager.FollowInfo>();
		if(mFansInfoList != null && fansInfoList != null){
			mFansInfoList.addAll(fansInfoList);
		}

	}

	@Override
	public int getCount() {
		
		return mFansInfoList != null ? mFansInfoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		
		// Throws IndexOutOfBoundsException for a position outside the list.
		return mFansInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Rows are built in code rather than inflated; a recycled row is reused as is and
			// rebound below.
			convertView = new FollowBarView(mContext, mFollowable);
		}

		FollowManager.FollowInfo followInfo = mFansInfoList.get(position);
		FollowBarView followBarView = (FollowBarView) convertView;
		
		if (followBarView != null) {
			
			if(followInfo != null){
				
				String avatarURL = (String)followBarView.getTag(R.id.image_loader_url);
				String avatarURLNew = followInfo.getAvatar();
				// The last avatar URL is tagged on the row, so a recycled row reloads its avatar
				// only when the URL differs.
				if (avatarURL == null
						|| (null != avatarURL && !avatarURLNew.equals(avatarURL))) {
					
					followBarView.setTag(R.id.image_loader_url, avatarURLNew);
					followBarView.setAvatar(avatarURLNew);
					
				}
				followBarView.setNickName(followInfo.getNickName());
				followBarView.setSexIcon(followInfo.isMale());
				followBarView.setOperateTip(followInfo.isFollowed());
				followBarView.setUID(followInfo.getUid());
			}
		}

		return convertView;
	}

	public void addItems(List<FollowManager.FollowInfo> followList) {
		
		if(followList != null){
			
			mFansInfoList.addAll(followList);
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Does not notify; FollowActivity follows it with addItems, which does.
	 */
	public void clearItems(){
		
		mFansInfoList.clear();
	}

	public void setActivity(FollowActivity activity) {

		mActivity = activity;
	}
}
