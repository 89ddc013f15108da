/*
 * backs a list of local music entries: each row shows song, singer and album art, plus a play
 * button whose image follows the entry's playerStatus. setItems swaps in the list and refreshes,
 * and getView inflates or reuses a row, caches its views in a Holder, then binds the entry. the
 * row's tag holds its list position, so the single click listener set at inflation serves every
 * later binding: it reads the current entry back from items and hands it to the MusicListener with
 * the source name "FragmentLocalMucic".
 */
package com.brinedor.instapage.music;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.TCommUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicListAdapter extends BaseAdapter {

	private Context mContext;
	LayoutInflater mInflater;
	/**
	 * set through setCellLisener; while it is null, row taps do nothing.
	 */
	private MusicListener lisener;
	private static final String TAG = "LocalMusicListAdapter_TAG";
	/**
	 * stored as passed to setItems, so getDataList returns that same list instance.
	 */
	private ArrayList<BTMusicModel> items;

	public LocalMusicListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setCellLisener(MusicListener lisener) {
		this.lisener = lisener;
	}

	@Override
	public int getCount() {
		// a null list and an empty list both give zero rows.
		return items != null && items.size() > 0 ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null && items.size() > 0 ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// the position doubles as the id, so an entry's id changes when rows above it are added or
		// removed.
		return position;
	}

	public List<BTMusicModel> getDataList() {
		return items;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		BTMusicModel info = this.items.get(position);
		Holder holder = null;
		// only new rows get the fixed styling and the click listener; recycled rows keep them and
		// are just rebound below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_music_cell, parent,
					false);
			holder = new Holder();
			holder.lyHeader = (LinearLayout) convertView
					.findViewById(R.id.ly_title);
			holder.musicCell = (RelativeLayout) convertView
					.findViewById(R.id.music_cell);
			holder.lblMusicName = (TextView) convertView
					.findViewById(R.id.txt_title);
			holder.lblSinger = (TextView) convertView
					.findViewById(R.id.txt_singer);
			holder.imgIcon = (ImageView) convertView
					.findViewById(R.id.img_icon);
			holder.btnPlay = (Button) convertView.findViewById(R.id.btn_play);
			holder.btnExplain = (Button) convertView
					.findViewById(R.id.btn_explain);
			holder.lblSinger.setTextColor(Color.rgb(71, 71, 71));
			holder.btnExplain.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.btnPlay
					.getLayoutParams();
			// sets a 25 dp right margin on the play button, converted to pixels for this device,
			// and reapplies the params so the layout picks it up.
			lp.rightMargin = TCommUtil.dip2px(mContext, 25);
			holder.btnPlay.setLayoutParams(lp);
			holder.lblMusicName.setTextColor(Color.BLACK);

			holder.musicCell.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// the tag is the position stored at the last bind, so a recycled row reports
					// the entry it shows now, not the one it was inflated for.
					Object model = v.getTag();

					if (model != null && model instanceof Integer) {
						int postion = ((Integer) model).intValue();
						// the range check covers a list that shrank between binding and the tap.
						if (postion >= 0 && postion < items.size()) {
							BTMusicModel modelInfo = items.get(postion);

							if (lisener != null) {
								// tapping toggles between play and stop
								if (modelInfo.playerStatus == BTMuiscPlayStatus.BTMuiscPlayStatusStop) {
									// any status other than stop or playing falls through without
									// a call.
									lisener.onPlayMusicClicked(modelInfo,
											"FragmentLocalMucic");
								} else if (modelInfo.playerStatus == BTMuiscPlayStatus.BTMuiscPlayStatusPlaying) {
									lisener.onStopMusicClicked(modelInfo,
											"FragmentLocalMucic");
								}

							}

						}
					}

				}
			});

			// the holder rides on the row view so a recycled row can find its cached views.
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		// this list never shows the section header.
		if (holder.lyHeader != null)
			holder.lyHeader.setVisibility(View.GONE);
		if (info != null) {
			setHoldViewByInfo(holder, info, position);
		}

		return convertView;
	}

	private void setHoldViewByInfo(Holder holder, BTMusicModel info, int postion) {
		if (info == null || holder == null) {
			return;
		}

		String iconUrl = info.iconUrl;
		// musicId and musicAlbumId are strings that must parse as decimal integers, or
		// Integer.valueOf throws NumberFormatException.
		int id = Integer.valueOf(info.musicId);
		int musicAlbumId = Integer.valueOf(info.musicAlbumId);
		// the icon view is tagged with the song id, then MusicManager is asked to load the local
		// artwork into it.
		holder.imgIcon.setTag(Integer.valueOf(id));
		MusicManager.getInstance().requestLocalBitmap(mContext, id,
				musicAlbumId, holder.imgIcon);

		holder.lblMusicName.setText(info.songName);
		holder.lblSinger.setText(info.singerName);
		// the singer line collapses when the name is null or empty.
		holder.lblSinger.setVisibility(TextUtils.isEmpty(info.singerName) ? View.GONE
				: View.VISIBLE);

		// position read back by the click listener set in getView.
		holder.musicCell.setTag(Integer.valueOf(postion));
		updateMusicPlayingState(holder, info);

	}

	/**
	 * only playing and stop change the button image; any other status leaves whatever the recycled
	 * row last showed.
	 */
	private void updateMusicPlayingState(Holder holder, BTMusicModel model) {

		if (model != null) {
			if (model.playerStatus == BTMuiscPlayStatus.BTMuiscPlayStatusPlaying) {
				holder.btnPlay.setBackgroundResource(R.drawable.btn_music_pause);
			} else if (model.playerStatus == BTMuiscPlayStatus.BTMuiscPlayStatusStop) {
				holder.btnPlay.setBackgroundResource(R.drawable.btn_music_play);
			}
		}
	}

	public void setItems(ArrayList<BTMusicModel> items) {
		// a null argument is ignored and the current list stays.
		if (items != null) {
			this.items = items;
			notifyDataSetChanged();
		}

	}

	/**
	 * per-row cache of view lookups, kept in the row's tag.
	 */
	private static class Holder {
		public LinearLayout lyHeader;
		public RelativeLayout musicCell;
		public TextView lblMusicName;
		public TextView lblSinger;
		public ImageView imgIcon;
		public Button btnPlay;
		public Button btnExplain;
	}

}
