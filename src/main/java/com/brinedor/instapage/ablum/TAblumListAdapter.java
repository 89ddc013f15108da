/*
 * Feeds a pinned-header list of album thumbnails, two per row, grouped into sections by theme.
 * buildItemsByInfoLists flattens the info lists into row lists plus parallel section keys and
 * titles. getView inflates a two-cell row, sizes it once per inflated view and shows the section
 * title only on a section's first row. The section and position lookups compare each row's first
 * album themeType with the section keys. The scroll listener asks PinnedHeaderListView to update
 * its floating header from the first visible position.
 */
package com.brinedor.instapage.ablum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.instapage.Utils.TCommUtil;
import com.brinedor.instapage.R;
import com.brinedor.instapage.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class TAblumListAdapter extends BaseAdapter implements
		PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

	private static final String TAG = "TAblumListAdapter";
	private Context ctx;

	/**
	 * Holds one entry per displayed row, and each entry holds one or two albums.
	 */
	private List<ArrayList<BTAlbumModel>> items;
	/**
	 * sections and sectionNames are filled in step, so an index into one matches the other.
	 */
	private List<String> sections;			//themedtype
	private List<String> sectionNames;		//title Name

	private int mLocationPosition = -1;

	private LayoutInflater mInflater;		//ablumstyleCell

    private AblumlibItemView.AblumlibItemViewLisener mLisener;

	public TAblumListAdapter(final Context context,  ArrayList<TAbluminfoList> infolists , final AblumlibItemView.AblumlibItemViewLisener ablumlib)
	{

		this.ctx = context;
        mLisener = ablumlib;

		items = new ArrayList<ArrayList<BTAlbumModel>>();
		sections = new ArrayList<String>();
		sectionNames = new ArrayList<String>();

		mInflater = LayoutInflater.from(context);

		buildItemsByInfoLists(infolists);

	}

	/**
	 * Rebuilds everything on each call, and lists whose item count is zero or less add no section.
	 * Rows chunk a list's items by CELL_COLUMNS: for example, 5 albums give ceil(2.5) = 3 rows
	 * holding 2, 2 and 1 albums.
	 */
	private void buildItemsByInfoLists( ArrayList<TAbluminfoList> infolists)
	{

		//table 里面清数据
		items.clear();
		sections.clear();
		sectionNames.clear();


		if(infolists == null || infolists.size() <= 0)
			return;


		// the first info list is skipped
		for(int i=1;i< infolists.size() ; i++){

			TAbluminfoList infoList = infolists.get(i);
			int ablumitemCount = infoList.getitemCount();
			if(ablumitemCount <= 0){

				continue;
			}


			// The key is themeType in decimal. Row lookups match albums against it, so they only
			// find rows whose albums carry the same themeType as their list.
			sections.add(String.format("%d", infoList.themeType));		//“5”
			sectionNames.add(infoList.getDisplayName());
			final int CELL_COLUMNS = 2;								//视图要拆分成 几个

			// If getitemCount is positive but items is null or empty, the section is still added
			// with no rows, and getPositionForSection returns -1 for it.
			if(infoList.items != null && infoList.items.size() > 0){
				float floatrow = (float)infoList.items.size() / (float)(CELL_COLUMNS);
				int rows = (int)Math.ceil(floatrow);

				for(int j = 0;j < rows ; j++){
					ArrayList<BTAlbumModel> cellItems = new ArrayList<BTAlbumModel>();


					for(int k = 0;k < CELL_COLUMNS ; k ++){
						int index = j * CELL_COLUMNS + k;

						if(index < infoList.items.size()){
							BTAlbumModel object = infoList.items.get(index);
							cellItems.add(object);
						}
					}
					items.add(cellItems);
				}
			}
		}

	}



	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		List<BTAlbumModel> info = (List<BTAlbumModel>) getItem(position);

		// This can be -1 when the row's first album matches no section key.
		// getPositionForSection(-1) then returns -1, which never equals a row position, so the
		// title stays hidden.
		int section = getSectionForPosition(position);

		Holder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_ablumstyle_cell, parent,
					false);


			holder = new Holder();
			holder.lyHeader = (LinearLayout) convertView
					.findViewById(R.id.ly_title);
			AblumlibItemView viewLeft = (AblumlibItemView) convertView
					.findViewById(R.id.cell_view1);

			AblumlibItemView viewRight = (AblumlibItemView) convertView
					.findViewById(R.id.cell_view2);


			holder.lyLeft = viewLeft;
			holder.lyRight = viewRight;

			viewLeft.setItemLisener(mLisener);
			viewRight.setItemLisener(mLisener);

			// Sizing runs only for freshly inflated rows, and recycled views keep the sizes set
			// here.
			relayoutCellItemsView(holder);

			convertView.setTag(holder);
		}
		else {
			holder = (Holder) convertView.getTag();
		}


		// title 只在分组的第一行显示
		if(getPositionForSection(section) == position)
			{
			holder.lyHeader.setVisibility(View.VISIBLE);
			TextView titleTextView = (TextView) holder.lyHeader
					.findViewById(R.id.title);
			titleTextView.setText(sectionNames.get(section).toString());

		} else {
			holder.lyHeader.setVisibility(View.GONE);
		}

		if (info != null) {
			setHoldViewByInfo(holder, info);
		}

		return convertView;
	}

	public void setItemInfos(ArrayList<TAbluminfoList> infos) {

		buildItemsByInfoLists(infos);
		notifyDataSetChanged();
	}

	private void relayoutCellItemsView(Holder holder) {
		if (holder != null) {

			float screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;

			// For a width of 1080 px, the margin starts at 67.5 and the first width is 438.75. The
			// margin then grows by 10% of that width to 111.375, so the final width is (1080 -
			// 334.125) / 2 = 372.9375. The height is 372.9375 * 480 / 320 = 559.40625, and the
			// image is set to 372 by 559.
			float defaultMargin = 1 * screenWidth / 16;
			float width = (screenWidth - 3 * defaultMargin) / 2;
			defaultMargin =  (0.1f*width) + defaultMargin;
			width = (screenWidth - 3 * defaultMargin) / 2;
			float imagHeight = (480f*width)/320f;

			//left

			AblumlibItemView lyLeftLayout = holder.lyLeft;
			ImageView leftImage = (ImageView)lyLeftLayout.findViewById(R.id.imgview);
			RelativeLayout.LayoutParams lyLeftImageParams = (RelativeLayout.LayoutParams)leftImage.getLayoutParams();
			lyLeftImageParams.width = (int)width;
			lyLeftImageParams.height= (int)imagHeight;

			leftImage.setLayoutParams(lyLeftImageParams);

			FrameLayout.LayoutParams lyLeftParams = (FrameLayout.LayoutParams)lyLeftLayout.getLayoutParams();

			int n_margin_left = (int)defaultMargin;
			lyLeftParams.setMargins(n_margin_left, TCommUtil.dip2px(ctx,10),0,0);
			lyLeftLayout.setLayoutParams(lyLeftParams);

			//right

			AblumlibItemView lyrightLayout = holder.lyRight;
			ImageView rightImage = (ImageView)lyrightLayout.findViewById(R.id.imgview);
			RelativeLayout.LayoutParams lyrightImageParams = (RelativeLayout.LayoutParams)rightImage.getLayoutParams();
			lyrightImageParams.width = (int)width;
			lyrightImageParams.height= (int)imagHeight;

			rightImage.setLayoutParams(lyrightImageParams);

			FrameLayout.LayoutParams lyRightParams = (FrameLayout.LayoutParams)lyrightLayout.getLayoutParams();

			// The right cell starts after the left margin, the left width and the gap. For a width
			// of 1080 px, that is (int)(222.75 + 372.9375) = 595.
			int n_margin_left2 = (int)(2*defaultMargin + width);
			lyRightParams.setMargins(n_margin_left2, TCommUtil.dip2px(ctx,10),0,0);
			lyrightLayout.setLayoutParams(lyRightParams);


		}
	}

	private void setHoldViewByInfo(Holder holder, List<BTAlbumModel> infos) {
		if (infos == null || holder == null) {
			return;
		}

		// Recycled rows are rewritten on every bind. An empty slot is made INVISIBLE rather than
		// GONE, so a lone left album keeps its place.
		holder.lyLeft.setVisibility(infos.size() > 0 ? View.VISIBLE
				: View.INVISIBLE);
		holder.lyRight.setVisibility(infos.size() > 1 ? View.VISIBLE
				: View.INVISIBLE);

		AblumlibItemView viewLeft = holder.lyLeft;
		AblumlibItemView viewRight = holder.lyRight;

		if (infos.size() > 0) {
			BTAlbumModel leftObject = infos.get(0);

			viewLeft.SetDataInfo(leftObject);
		}
		if (infos.size() > 1) {
			BTAlbumModel rigthObject = infos.get(1);

			viewRight.SetDataInfo(rigthObject);
		}


	}

	private static class Holder {

		public AblumlibItemView lyLeft;
		public AblumlibItemView lyRight;

		public LinearLayout lyHeader;

	}



	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView receives the header update, and other lists ignore the
		// callback.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public int getPinnedHeaderState(int position) {

		// Shifts the position down by one before mapping it to a row. Suppose rows 0 to 2 form
		// section 0 and section 1 starts at row 3. Position 3 gives realPosition 2, the last row
		// before the next section, so the state is 2, while position 2 gives 1.
		int realPosition = position -1;

		// 0: gone, 1: visible, 2: pushed up
		if (realPosition < 0
				|| (mLocationPosition != -1 && mLocationPosition == realPosition)) {
			return 0;
		}

		mLocationPosition = -1;
		int section = getSectionForPosition(realPosition);
		int nextSectionPosition = getPositionForSection(section + 1);

		if (nextSectionPosition != -1
				&& realPosition == nextSectionPosition - 1) {

			return 2;
		}

		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {


		// Uses the same one-row shift as getPinnedHeaderState, and the title is left unchanged
		// when the row maps to no section.
		int realPosition = position -1;

		int section = getSectionForPosition(realPosition);

		if (section >= 0 && sectionNames != null && sectionNames.size() > section) {
			String title = sectionNames.get(section);
			((TextView) header.findViewById(R.id.ablum_list_header_text))
					.setText(title);
		}
	}

	/**
	 * Scans the rows in order and returns the first row whose first album's themeType string
	 * equals the section key. Returns -1 for a section out of range or when no row matches.
	 */
	public int getPositionForSection(int section) {

		if(section < 0 || section >= sections.size())
			return-1;
		if (items == null || items.size() == 0) {
			return -1;
		}
		String sectionName = sections.get(section);

		for (int i = 0; i < items.size(); i++) {
			ArrayList<BTAlbumModel>  cellItem = items.get(i);
			if(cellItem.size() > 0){
				BTAlbumModel model = cellItem.get(0);

				String themedType =  String.format("%d", model.themeType);

				if (themedType.equalsIgnoreCase(sectionName)) {
					return i;
				}
			}

		}
		return -1;
	}

	/**
	 * Returns -1 for a position out of range, an empty row or a themeType missing from sections.
	 * Otherwise returns the first matching section index.
	 */
	public int getSectionForPosition(int position) {


		if(position < 0 || position >= getCount())
			return -1;

		ArrayList<BTAlbumModel> cellItem = items.get(position);

		if(cellItem.size() > 0)
		{
			BTAlbumModel model = cellItem.get(0);
			String themedType =  String.format("%d", model.themeType);

			if(sections == null || sections.size() <= 0)
				return -1;
			for(int i =0 ; i < sections.size() ; i ++ )
			{
				String sectionName = sections.get(i);
				if(themedType.equalsIgnoreCase(sectionName))
				{
					return i;
				}
			}
		}

		return  -1;
	}

}
