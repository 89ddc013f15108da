package com.brinedor.instapage.music;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadOptions;
import com.brinedor.instapage.ablum.TAbluminfoList;
import com.brinedor.instapage.view.PinnedHeaderListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Online music list: the default list in sections, or a flat history / search list
 */
public class MusicListAdapter extends BaseAdapter implements
        PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

    private static final String TAG = "MusicListAdapter";

    private LayoutInflater mInflater;
    private MusicListener lisener;

    /**
     * In section mode, sections holds each category's themeType as text, in order. sectionNames
     * holds the matching title at the same index.
     */
    private List<BTMusicModel> items = new ArrayList<BTMusicModel>();
    private List<String> sections = new ArrayList<String>();
    private List<String> sectionNames = new ArrayList<String>();
    private boolean isSectionList = false;

    public MusicListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setCellLisener(MusicListener lisener) {
        this.lisener = lisener;
    }

    /**
     * Default list, one section per music category
     */
    public void setItemInfos(ArrayList<TAbluminfoList> infolists) {
        // A new list is used instead of clear(), because items may be the caller's list from
        // setHistoryAndSearchItemInfos, and clear() would empty it.
        items = new ArrayList<BTMusicModel>();
        sections.clear();
        sectionNames.clear();
        isSectionList = true;
        if (infolists != null) {
            for (int i = 0; i < infolists.size(); i++) {
                TAbluminfoList infoList = infolists.get(i);
                // Categories without music get no section, so section indexes count only the
                // non-empty ones.
                if (infoList.getMusicItemCount() > 0) {
                    sections.add(String.valueOf(infoList.themeType));
                    sectionNames.add(infoList.getMuiscTypeName());
                    items.addAll(infoList.musicItems);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * History or search result, without sections
     */
    public void setHistoryAndSearchItemInfos(ArrayList<BTMusicModel> models) {
        // The caller's list is kept as is, not copied. getDataList returns this same list.
        items = models != null ? models : new ArrayList<BTMusicModel>();
        sections.clear();
        sectionNames.clear();
        isSectionList = false;
        notifyDataSetChanged();
    }

    public List<BTMusicModel> getDataList() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BTMusicModel info = items.get(position);
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_music_cell, parent, false);
            holder = new Holder();
            holder.lyHeader = (LinearLayout) convertView.findViewById(R.id.ly_title);
            holder.lblHeader = (TextView) convertView.findViewById(R.id.title);
            holder.musicCell = (RelativeLayout) convertView.findViewById(R.id.music_cell);
            holder.lblMusicName = (TextView) convertView.findViewById(R.id.txt_title);
            holder.lblSinger = (TextView) convertView.findViewById(R.id.txt_singer);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.btnPlay = (Button) convertView.findViewById(R.id.btn_play);
            holder.btnExplain = (Button) convertView.findViewById(R.id.btn_explain);

            View.OnClickListener playListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is read from the tag on every tap. The listener is made once per
                    // recycled view, while the item shown in that row changes.
                    BTMusicModel model = (BTMusicModel) v.getTag();
                    if (model == null || lisener == null) {
                        return;
                    }
                    // tapping toggles between play and stop
                    if (model.playerStatus == BTMuiscPlayStatus.BTMuiscPlayStatusPlaying) {
                        lisener.onStopMusicClicked(model, "FragmentSearchOnlineMusic");
                    } else {
                        lisener.onPlayMusicClicked(model, "FragmentSearchOnlineMusic");
                    }
                }
            };
            holder.musicCell.setOnClickListener(playListener);
            holder.btnExplain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lisener != null && v.getTag() != null) {
                        lisener.onDownloadMusicClicked((BTMusicModel) v.getTag());
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        int section = getSectionForPosition(position);
        // Only the first row of a section shows its header. For themes 1, 1, 2, the headers sit at
        // rows 0 and 2.
        if (isSectionList && section >= 0 && getPositionForSection(section) == position) {
            holder.lyHeader.setVisibility(View.VISIBLE);
            holder.lblHeader.setText(sectionNames.get(section));
        } else {
            holder.lyHeader.setVisibility(View.GONE);
        }

        holder.lblMusicName.setText(info.songName);
        holder.lblSinger.setText(info.singerName);
        holder.lblSinger.setVisibility(TextUtils.isEmpty(info.singerName) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(info.iconUrl)) {
            ImageLoader.getInstance().displayImage(info.iconUrl, holder.imgIcon,
                    ReadOptions.getListOptions(R.drawable.small_image_holder_listpage));
        } else {
            holder.imgIcon.setImageResource(R.drawable.small_image_holder_listpage);
        }
        // Tags are reset on every bind, so the shared listeners act on the current item.
        holder.musicCell.setTag(info);
        holder.btnExplain.setTag(info);
        holder.btnPlay.setBackgroundResource(info.playerStatus == BTMuiscPlayStatus.BTMuiscPlayStatusPlaying
                ? R.drawable.btn_music_pause : R.drawable.btn_music_play);

        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Passes the first visible row so the pinned header follows scrolling.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Flat lists, and rows whose theme has no section, show no pinned header.
        if (!isSectionList || position < 0 || getSectionForPosition(position) < 0) {
            return PINNED_HEADER_GONE;
        }
        int nextSectionPosition = getPositionForSection(getSectionForPosition(position) + 1);
        // The row just before the next section pushes the header up. If the next section starts at
        // row 5, row 4 returns PUSHED_UP. For the last section nextSectionPosition is -1, so its
        // header stays visible.
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        int section = getSectionForPosition(position);
        if (section >= 0 && section < sectionNames.size()) {
            TextView header_textview = (TextView) header.findViewById(R.id.ablum_list_header_text);
            header_textview.setText(sectionNames.get(section));
        }
    }

    public int getPositionForSection(int section) {
        if (section < 0 || section >= sections.size()) {
            return -1;
        }
        String sectionName = sections.get(section);
        for (int i = 0; i < items.size(); i++) {
            // A section starts at the first item with its themeType, so each section's items are
            // expected to be contiguous. Two categories with the same themeType share that start.
            if (String.valueOf(items.get(i).themeType).equals(sectionName)) {
                return i;
            }
        }
        return -1;
    }

    public int getSectionForPosition(int position) {
        if (position < 0 || position >= getCount()) {
            return -1;
        }
        // Gives -1 when the theme has no section. After a flat list this is always the case, since
        // sections is empty.
        return sections.indexOf(String.valueOf(items.get(position).themeType));
    }

    private static class Holder {
        public LinearLayout lyHeader;
        public TextView lblHeader;
        public RelativeLayout musicCell;
        public TextView lblMusicName;
        public TextView lblSinger;
        public ImageView imgIcon;
        public Button btnPlay;
        public Button btnExplain;
    }
}
