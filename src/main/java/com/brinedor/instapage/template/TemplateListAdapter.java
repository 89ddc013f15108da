/*
 * Shows template thumbnails three to a row, grouped by theme, in a list with a pinned header for
 * each group. The constructor and setItemInfos split each non-empty TAbluminfoList into rows of up
 * to three JSON objects, and record that group's themeType as a decimal string and its display
 * name in two parallel lists. A row's section is found by matching its first object's "themeType"
 * against those strings. getView shows the group title only on a group's first row and loads each
 * cell's icon. Scrolling forwards the first visible row to PinnedHeaderListView, and taps pass the
 * tapped JSON object to the listener.
 */
package com.brinedor.instapage.template;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadOptions;
import com.brinedor.instapage.ablum.TAbluminfoList;
import com.brinedor.instapage.view.PinnedHeaderListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateListAdapter extends BaseAdapter implements
		PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

    private static final String TAG = "TemplateListAdapter";

	private Context ctx;

	private LayoutInflater mInflater;  // 导入布局

	/**
	 * One entry per list row, each holding one to three template objects in display order.
	 */
	private List<ArrayList<JSONObject>> items;
	/**
	 * Parallel to sectionNames: index i holds the themeType of the i-th non-empty group, formatted
	 * with %d so it can be compared with the "themeType" value read back from a row.
	 */
	private List<String> sections;
	private List<String> sectionNames;
	private TemplateListAdapterLisener lisener;
	/**
	 * Used by getPinnedHeaderState: while it is not -1 and equals the asked position, that method
	 * answers 0 at once.
	 */
	private int mLocationPosition = -1;

	public TemplateListAdapter(Context context,
                               ArrayList<TAbluminfoList> infolists,TemplateListAdapterLisener lisener)
	{
		ctx = context;
		this.lisener = lisener;

		items = new ArrayList<ArrayList<JSONObject>>();
		sections = new ArrayList<String>();
		sectionNames = new ArrayList<String>();

		mInflater = LayoutInflater.from(context);

        buildItemsByJsonArray(infolists);
	}

    /**
     * Rebuilds all three lists from scratch, so calling it again replaces the previous content
     * rather than adding to it.
     */
    private void buildItemsByJsonArray(ArrayList<TAbluminfoList> infolists)
    {
        items.clear();
        sections.clear();
        sectionNames.clear();

        // With null or empty input the lists stay cleared and the adapter reports zero rows.
        if(infolists==null||infolists.size()<=0) return;;

        for(int i=0;i<infolists.size();i++)
        {
            TAbluminfoList infoList = infolists.get(i);
            // Groups with no objects get no section entry, so section indexes count only non-empty
            // groups.
            if(infoList.getJsonObjectCount()>0)
            {
                sections.add(String.format("%d",infoList.themeType));
                sectionNames.add(infoList.getDisplayName());

                final int CELL_COLUMNS = 3;
                if(infoList.jsonObjects!=null&&infoList.jsonObjects.size()>0)
                {
                    float floatrow = ((float)infoList.jsonObjects.size())/CELL_COLUMNS;
                    // Rounds up so a partial last row is kept, e.g. 7 objects give ceil(7/3.0) = 3
                    // rows holding indexes 0-2, 3-5 and 6.
                    int rows = (int)Math.ceil(floatrow);

                    for(int j=0;j<rows;j++)
                    {
                        ArrayList<JSONObject> cellItems = new ArrayList<JSONObject>();

                        for(int k=0;k<CELL_COLUMNS;k++)
                        {
                            int index = j*CELL_COLUMNS+k;
                            // Stops the last row short instead of reading past the end, so that
                            // row can hold fewer than three objects.
                            if(index < infoList.jsonObjects.size())
                            {
                                JSONObject object = infoList.jsonObjects.get(index);
                                cellItems.add(object);
                            }
                        }

                        //保存
                        items.add(cellItems);
                    }

                }

            }

        }

    }

	public int getCount() {
		return items != null ? items.size() : 0;
	}

	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Each row item is the list of up to three JSON objects built for that row.
		List<JSONObject> info = (List<JSONObject>) getItem(position);
		Holder holder = null;
		int section = getSectionForPosition(position);

		// Only a newly inflated cell is sized and given click listeners; a recycled cell keeps
		// both through its Holder tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_template_cell, parent, false);

			holder = new Holder();
            holder.lyHeader = (LinearLayout) convertView.findViewById(R.id.ly_title);
			holder.imgLeft = (ImageView) convertView.findViewById(R.id.imgview);
			holder.imgCenter = (ImageView) convertView.findViewById(R.id.imgview2);
			holder.imgRight = (ImageView)convertView.findViewById(R.id.imgview3);

            relayoutCellItemsView(holder);

			convertView.setTag(holder);


		}
        else
        {
			holder = (Holder) convertView.getTag();
		}

        // The title bar appears only on the first row of a section, the row whose index
        // getPositionForSection returns for it; every other row hides it with GONE.
        if(getPositionForSection(section) == position)
        {
            holder.lyHeader.setVisibility(View.VISIBLE);
            TextView titleTextView = (TextView)holder.lyHeader.findViewById(R.id.title);
            titleTextView.setText(sectionNames.get(section));

        }
        else
        {
            holder.lyHeader.setVisibility(View.GONE);
        }

		if (info != null) {
            setHoldViewByInfo(holder,info);
		}


		return convertView;
	}

    /**
     * Call this to replace the data; notifyDataSetChanged is needed so the list asks for the
     * rebuilt rows again.
     */
    public void setItemInfos(ArrayList<TAbluminfoList> infos)
    {
        buildItemsByJsonArray(infos);

        notifyDataSetChanged();

    }


    //调整列表项布局
    private void relayoutCellItemsView(Holder holder)
    {
        // Places the three images by left margin within a RelativeLayout. With a 1080 px wide
        // screen the margin is 54, the width (1080 - 216) / 3 = 288 and the height 288 * 1.5 =
        // 432. The left offsets are then 54, 108 + 288 = 396 and 162 + 576 = 738.
        if(holder!=null)
        {
            //显示设备的宽
            DisplayMetrics outMetrics = ctx.getResources().getDisplayMetrics();
            float screenWidth = outMetrics.widthPixels;

            //计算合理布局
            float LAYOUT_UNIT = 1.f/20; //5%
            int defaultMargin = (int)(LAYOUT_UNIT * screenWidth);
            float imagWidth = (screenWidth - defaultMargin*4)/3.f;
            float imagHeight = imagWidth * (480.f /320);

            //调整第一张图布局
            ViewGroup.LayoutParams LyParam = holder.imgLeft.getLayoutParams();
            // The cast requires the image views in view_template_cell to sit directly inside a
            // RelativeLayout, or a ClassCastException is thrown.
            RelativeLayout.LayoutParams lyLeftParams = (RelativeLayout.LayoutParams)LyParam;
            lyLeftParams.width = (int)imagWidth;
            lyLeftParams.height = (int)imagHeight;
            lyLeftParams.setMargins(defaultMargin,defaultMargin,0,0);
            holder.imgLeft.setLayoutParams(lyLeftParams);

            //调整第2张图布局
            LyParam = holder.imgCenter.getLayoutParams();
            RelativeLayout.LayoutParams lyCenterParams = (RelativeLayout.LayoutParams)LyParam;
            lyCenterParams.width = (int)imagWidth;
            lyCenterParams.height = (int)imagHeight;
            lyCenterParams.setMargins((int)(defaultMargin*2+imagWidth),defaultMargin,0,0);
            holder.imgCenter.setLayoutParams(lyCenterParams);


            //调整第3张图布局
            LyParam = holder.imgRight.getLayoutParams();
            RelativeLayout.LayoutParams lyRightParams = (RelativeLayout.LayoutParams)LyParam;
            lyRightParams.width = (int)imagWidth;
            lyRightParams.height = (int)imagHeight;
            lyRightParams.setMargins((int)(defaultMargin*3+imagWidth*2),defaultMargin,0,0);
            holder.imgRight.setLayoutParams(lyRightParams);

             //处理点击事件
            View.OnClickListener imagClickListener = new View.OnClickListener() {
                // One listener is shared by all three images; it reads the JSON object stored in
                // the clicked view's tag, so a recycled cell reports the item it currently shows.
                @Override
                public void onClick(View v) {
                    if(lisener!=null)
                    {
                        JSONObject jsonObject = (JSONObject)v.getTag();
                        lisener.onTemplateInfoClicked(jsonObject);
                    }
                }
            };

            holder.imgLeft.setOnClickListener(imagClickListener);
            holder.imgCenter.setOnClickListener(imagClickListener);
            holder.imgRight.setOnClickListener(imagClickListener);
        }
    }

    /**
     * Each slot beyond the row's size is made INVISIBLE. When an object has no "icon", the icon
     * stays empty, so displayImageView loads nothing for it.
     */
    private void setHoldViewByInfo(Holder holder,List<JSONObject> infos)
    {
        if(infos==null) return;

        if(holder==null) return;

        holder.imgLeft.setVisibility(infos.size() > 0?View.VISIBLE:View.INVISIBLE);
        holder.imgCenter.setVisibility(infos.size() > 1?View.VISIBLE:View.INVISIBLE);
        holder.imgRight.setVisibility(infos.size()>2?View.VISIBLE:View.INVISIBLE);
        if(infos.size() > 0)
        {
            JSONObject jsonObject = infos.get(0);
            String icon = "";
            try {
                icon = jsonObject.getString("icon");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            displayImageView(holder.imgLeft, icon, R.drawable.small_image_holder_listpage);
            // The click listener reads this tag; it is the plain setTag slot, apart from the keyed
            // tag used by displayImageView.
            holder.imgLeft.setTag(jsonObject);
        }
        if(infos.size() > 1)
        {
            JSONObject jsonObject = infos.get(1);
            String icon = "";
            try {
                icon = jsonObject.getString("icon");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            displayImageView(holder.imgCenter,icon,R.drawable.small_image_holder_listpage);
            holder.imgCenter.setTag(jsonObject);
        }
        if(infos.size() > 2)
        {
            JSONObject jsonObject = infos.get(2);
            String icon = "";
            try {
                icon = jsonObject.getString("icon");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            displayImageView(holder.imgRight,icon,R.drawable.small_image_holder_listpage);
            holder.imgRight.setTag(jsonObject);
        }



    }

    /**
     * Skips a new load when the view's keyed tag already holds the same URL, which avoids
     * reloading on recycled or rebound cells. A null or empty URL leaves the view untouched.
     */
    static final private void displayImageView(ImageView imageView, final String picUrl, int loadingDrawableId) {
        if(imageView != null && picUrl != null && picUrl.length() > 0) {
            Object tag = imageView.getTag(R.id.image_loader_url);
            if (tag == null || (tag != null && !tag.equals(picUrl))) {
                imageView.setTag(R.id.image_loader_url, picUrl);
                DisplayImageOptions options = ReadOptions.getListOptions(loadingDrawableId);
                ImageLoader.getInstance().displayImage(picUrl, imageView, options, null, null);
            }
        }
    }


    /**
     * Caches the cell's views in the convertView tag so findViewById runs only once per inflated
     * cell.
     */
    private static class Holder {

		public ImageView imgLeft;
		public ImageView imgRight;
		public ImageView imgCenter;
		public LinearLayout lyHeader;

	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Other list types are ignored; only PinnedHeaderListView gets the first visible row to
		// position its header.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}

	}

	/**
	 * The three results are 0 for hidden, 1 for fully shown and 2 for being pushed up by the next
	 * section's header.
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		// 0: 隐藏, 1: 显示, 2: 被下一个标题推上
		if (position < 0) {
			return 0;
		}

		// 当mLocationPosition和position的值相等时，不重新计算section的数据，直接返回0
		if (mLocationPosition != -1 && mLocationPosition == position) {
			return 0;
		}

		mLocationPosition = -1;
		int section = getSectionForPosition(position);
		int nextSectionPosition = getPositionForSection(section + 1);
		// Returns 2 on the last row of a section, the one just above the next section's first row.
		// For example, if section 1 starts at row 5, row 4 gets 2. The last section has no next
		// start (-1), so it always gets 1.
		if (nextSectionPosition != -1
				&& position == nextSectionPosition - 1) {
			return 2;
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int section = getSectionForPosition(position);
		// A row with no matching section sets no title, so the header keeps its previous text.
		if(section < 0) return;

		if (section >= 0 && sectionNames != null && sectionNames.size() > section) {
			String title = sectionNames.get(section);

			final TextView header_textview = (TextView) header
					.findViewById(R.id.ablum_list_header_text);
			header_textview.setText(title);
		}
	}

    /**
     * Does a linear scan and returns the first row whose first object's themeType matches this
     * section's string, or -1 when the section index is out of range, there are no rows, or
     * nothing matches.
     */
    public int getPositionForSection(int section)
    {
        if (section < 0 || section >= sections.size()) {
            return -1;
        }

        if(items==null||items.size()==0) return -1;

        String sectionName = sections.get(section);
        for(int i=0;i<items.size();i++)
        {
            ArrayList<JSONObject> cellItem = items.get(i);
            if(cellItem.size()>0)
            {
                JSONObject model = cellItem.get(0);
                String themedType = "";
                try {
                    // model.get yields the stored object and %d formats it. A missing key is
                    // caught and leaves an empty string, which matches no section.
                    themedType = String.format("%d",model.get("themeType"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(themedType.equalsIgnoreCase(sectionName))
                    return i;
            }

        }

        return -1;
    }

    /**
     * Returns -1 for an out-of-range position, an empty row, or a themeType that matches no
     * recorded section. Otherwise it gives the first matching section index.
     */
    public int getSectionForPosition(int position) {

        if(position < 0 || position >= getCount())
            return -1;

        ArrayList<JSONObject> cellItem = items.get(position);
        if(cellItem.size()>0)
        {
            JSONObject model = cellItem.get(0);
            String themedType = "";
            try {
                themedType = String.format("%d",model.get("themeType"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(sections!=null&&sections.size() > 0)
            {
                for(int i=0;i<sections.size();i++)
                {
                    String sectionName = sections.get(i);
                    if(themedType.equalsIgnoreCase(sectionName))
                        return i;
                }
            }
        }

        return -1;
    }

    /**
     * 模板点击监听接口
     *
     */
    public interface TemplateListAdapterLisener {
        /**
         * Receives the JSON object of the tapped template, including the themeType and albumid
         * fields added when the data was loaded.
         */
        public void onTemplateInfoClicked(JSONObject jsonObject);
    }

}
