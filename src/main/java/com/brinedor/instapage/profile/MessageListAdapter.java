/*
 * Feeds message rows to a ListView from its own list of MessageInfo, which callers can clear,
 * append to or prune by message id. getView reuses row views through a ViewHolder and builds a
 * styled title from user name, tip and time. It loads the album and user images through the shared
 * ImageLoader, and skips the reload when a view already shows the same URL.
 */
package com.brinedor.instapage.profile;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadOptions;
import com.brinedor.instapage.profile.MessageManager.MessageInfo;
import com.brinedor.instapage.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageListAdapter extends BaseAdapter {

    private static final String TAG = "MessageListAdapter";

    private Context mContext = null;
    private List<MessageInfo> mData = null;

    /**
     * Cached child views of one row, stored in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView imageIcon;
        TextView messageContent;
        ImageView imageUsr;
        TextView messageTitle;
    }

    public MessageListAdapter(Context context, List<MessageInfo> items) {
        mContext = context;
        // Items are copied into a new list, so later changes to the caller's list do not affect
        // the adapter.
        mData = new ArrayList<MessageInfo>();

        if (mData != null && items != null){
            mData.addAll(items);
            Log.v(TAG, "MessageListAdapter data count size：" + mData.size());
        }
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData != null ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.view_mymessagelist_item, parent, false);

            holder = new ViewHolder();
            holder.imageIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.imageUsr = (CircleImageView) convertView.findViewById(R.id.img_user);
            holder.messageContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.messageTitle = (TextView) convertView.findViewById(R.id.message_title);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MessageInfo msg = mData.get(position);
        if (msg != null) {
            String userName = msg.getUserName();
            String tip = msg.getTip();
            String time = msg.getTime();
            // Joins name, tip and time with single spaces. Example: "Ann", "liked", "2m" gives
            // "Ann liked 2m". Black covers 0 to 3, gray covers 4 to 12, and the 16-pixel size
            // covers 10 to 12, so only the time is resized.
            String messageTitle = userName + " " + tip + " " + time;
            Spannable styleTitle = new SpannableString(messageTitle);

            styleTitle.setSpan(new ForegroundColorSpan(Color.BLACK), 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            styleTitle.setSpan(new ForegroundColorSpan(Color.GRAY), userName.length() + 1,
                    messageTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            styleTitle.setSpan(new AbsoluteSizeSpan(16), userName.length() + tip.length() + 2, messageTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.messageTitle.setText(styleTitle);
            holder.messageContent.setText(msg.getContent());

            displayImageView(holder.imageIcon, msg.getAlbumIcon(), R.drawable.small_image_holder_listpage);
            displayImageView(holder.imageUsr, msg.getUserIcon(), R.drawable.small_image_holder_listpage);
        }
        return convertView;
    }

    public void clearItems() {
        // Does not notify; in the fragment it is always followed by setDataItems, which does.
        mData.clear();
    }

    public List<MessageInfo> getDataList() {
        // Returns the live list, not a copy.
        return mData;
    }

    public void setDataItems(List<MessageInfo> items) {

        if (items != null){
            // Appends rather than replaces; null adds nothing but still notifies the list.
            mData.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void delteLocalItemId(String messageid){
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                String id = mData.get(i).getMessageId();
                // Removes only the first row whose id matches.
                if(id.equals(messageid)){
                    mData.remove(i);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public interface MessageListAdapterLisener {

        void onAblumInfoClicked(JSONObject info);
    }

    private static void displayImageView(ImageView imageView,String picUrl,int loadingDrawableId)
    {
        if (imageView != null) {
            // The URL last requested for this view is kept as a tag, so a recycled row already
            // showing the same picture is not reloaded; a different or absent tag triggers a new
            // load.
            Object urlTag = imageView.getTag(R.id.image_loader_url);
            if (urlTag == null || (urlTag != null && !urlTag.equals(picUrl))) {
                imageView.setTag(R.id.image_loader_url, picUrl);
                ImageLoader.getInstance().displayImage(picUrl, imageView,
                        ReadOptions.getListOptions(loadingDrawableId),null,null);
            }
        }
    }

}
