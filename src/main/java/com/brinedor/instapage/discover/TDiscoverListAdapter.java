/*
 * Feeds a list in which each row shows up to two albums side by side. Album lists are cut into
 * pairs that are appended to items. getView inflates and sizes a two-slot cell, then binds each
 * slot's title, like count, avatar and thumbnail, and routes clicks to the album and user
 * listeners. While binding, and unless follow mode is on, it records each album's contentid in
 * browseIds and contList. Callers read these back through getAllbrowseId and getConList.
 */
package com.brinedor.instapage.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadOptions;
import com.brinedor.instapage.profile.BTUserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TDiscoverListAdapter  extends BaseAdapter {
  private static final String TAG = "AblumStyleListAdapter";
  
  private static final String DOUBLE_STRING = "DOUBLE";
  private static final String ALONE_STRING = "ALONE";
  
  private List<ArrayList<DiscoverAblumInfo>> items; // each row holds up to two albums
  private Context ctx;
  private LayoutInflater mInflater;
  private TDiscoverListAdapterLisener lisener;
  private TDiscoverUserInfoListener userInfoListener;
  /**
   * Appended at the same time as browseIds. The duplicate check only looks at browseIds, so after
   * clearBrowseId an id can be added here again.
   */
  private List<String> contList = new ArrayList<String>();
  /**
   * A comma-terminated list of recorded ids, for example "12,34,". The trailing comma lets the
   * contains check match whole ids only.
   */
  private String browseIds = "";
  /**
   * When true, binding records no ids and setContenid does nothing. It defaults to false.
   */
  private boolean isFollow ;
  /**
   * userInfoListener is not set here. The avatar click handlers call it without a null check, so
   * setUserInfoListener must be called before an avatar can be tapped.
   */
  public TDiscoverListAdapter(Context context, List<DiscoverAblumInfo> ablumInfos,
                             TDiscoverListAdapterLisener listener) {
    ctx = context;
    lisener = listener;
    this.items = new ArrayList<ArrayList<DiscoverAblumInfo>>();
    mInflater = LayoutInflater.from(context);
    buildItemsByJsonArray(ablumInfos);
  }
  
  public void clearBrowseId(){
      browseIds="";
  }
  
  /**
   * Strips the trailing comma, so "12,34," becomes "12,34". If browseIds does not end with a
   * comma, which includes the empty string, the result is empty.
   */
  public String getAllbrowseId(){
        String value ="";
      if( browseIds.endsWith(","))
          value = browseIds.substring(0,browseIds.lastIndexOf(","));
      return value;
  }


  /**
   * Appends rows without clearing, so repeated calls extend the list, and a null or empty list
   * adds nothing. Rows fill left to right: 5 albums give ceil(5/2) = 3 rows holding indices 0-1,
   * 2-3 and 4, with the last row holding one album.
   */
  private void buildItemsByJsonArray(final List<DiscoverAblumInfo> items) {
    if (null == items || items.size() <= 0) {
      return;
    }

    final int CELL_COLUMNS = 2;
    float floatrow = ((float) items.size()) / ((float) CELL_COLUMNS);
    int rows = (int) Math.ceil(floatrow);
    for (int j = 0; j < rows; j++) {
      ArrayList<DiscoverAblumInfo>  cellItems = new ArrayList<DiscoverAblumInfo>();

      for (int k = 0; k < CELL_COLUMNS; k++) {
        int index = j * CELL_COLUMNS + k;
        if (index < items.size()){
          DiscoverAblumInfo object = items.get(index);
          cellItems.add(object);
        }
      }

      this.items.add(cellItems);
    }

  }
  
  public interface TDiscoverUserInfoListener {
      void  onUserInfoClicked(BTUserInfo info);
  }

  public interface TDiscoverListAdapterLisener {
    void onAblumInfoClicked(DiscoverAblumInfo ablumInfo);
  }

  public void setUserInfoListener(TDiscoverUserInfoListener listener) {
      userInfoListener = listener;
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

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Each position is one row: a list of one or two albums.
    List<DiscoverAblumInfo> info = (List<DiscoverAblumInfo>)getItem(position);

    Holder holder = null;
    // New cells are inflated and their image sizes fixed once. Recycled cells get their Holder
    // back from the tag and keep those sizes.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.view_discover_cell, parent, false);
      holder = new Holder();
      holder.lyLeft = (RelativeLayout)convertView.findViewById(R.id.lyleft);
      holder.lyRight = (RelativeLayout)convertView.findViewById(R.id.lyright);
      relayoutCellItemsView(holder);
      convertView.setTag(holder);
    } else {
      holder = (Holder) convertView.getTag();
    }
    
    if(null!= info){
        setHolderInfosNews(holder, info);
    }
    
    return convertView;
  }

 

  /**
   * Adds the infos as new rows after the existing ones, then refreshes. Call clearItems first to
   * replace the contents instead.
   */
  public void setItemInfos(List<DiscoverAblumInfo> infos) {

      buildItemsByJsonArray(infos);
    this.notifyDataSetChanged();
  }

  public void clearItems() {
    if (null != items) {
      items.clear();
    }
    this.notifyDataSetChanged();
  }


  /**
   * Sizes both images from the screen width. For 1080 px the margin is 54, the width is (1080 -
   * 216) / 2 = 432, and the height is 432 * 513 / 320 ≈ 692.55, cast to 692.
   */
  private void relayoutCellItemsView(Holder holder) {
    if (null == holder) return;

    float screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
    float defaultMargin =  screenWidth * 1.0f / 20;
    float imagWidth = (screenWidth - defaultMargin * 4) / 2;
    float imagHeight = imagWidth * 513 / 320;

    ImageView leftImage = (ImageView) holder.lyLeft.findViewById(R.id.imgview_left);
    RelativeLayout.LayoutParams lyLeftParams = (RelativeLayout.LayoutParams) leftImage.getLayoutParams();
    lyLeftParams.width = (int) imagWidth;
    lyLeftParams.height = (int) imagHeight;
    leftImage.setLayoutParams(lyLeftParams);


    ImageView rightImage = (ImageView) holder.lyRight.findViewById(R.id.imgview_right);
    RelativeLayout.LayoutParams lyRightParams = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();
    lyRightParams.width = (int) imagWidth;
    lyRightParams.height = (int) imagHeight;
    rightImage.setLayoutParams(lyRightParams);

  }


  private void setHolderInfosNews(Holder holder, List<DiscoverAblumInfo> infos){

    if (null == infos || null == holder) {
      return;
    }

    // A slot with no album is INVISIBLE rather than GONE, so the layout keeps its space.
    holder.lyLeft.setVisibility(infos.size() > 0 ? View.VISIBLE : View.INVISIBLE);
    holder.lyRight.setVisibility(infos.size() > 1 ? View.VISIBLE : View.INVISIBLE);
    
    
    if(infos.size() > 0){
        final DiscoverAblumInfo  leftInfo = infos.get(0);
        RelativeLayout lyLeftLayout = holder.lyLeft;
        
        final ImageView headImageView =  (ImageView)lyLeftLayout.findViewById(R.id.img_user_left);
        // Listeners are recreated on every bind and read the album from the view tag, which is set
        // at the end of this block. A recycled cell therefore reports the album it currently
        // shows.
        headImageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                DiscoverAblumInfo info = (DiscoverAblumInfo)v.getTag();
                userInfoListener.onUserInfoClicked(info.userInfo);
            }
        });
        
        final ImageView leftImage = (ImageView) lyLeftLayout.findViewById(R.id.imgview_left);
        leftImage.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            DiscoverAblumInfo info = (DiscoverAblumInfo)v.getTag();
            lisener.onAblumInfoClicked(info);
          }
        });
        
        TextView title =(TextView)lyLeftLayout.findViewById(R.id.txt_name_left);
        TextView likeNum =(TextView)lyLeftLayout.findViewById(R.id.like_num_left);
        String  isLandscape=leftInfo.isLandscape;
        // Only isLandscape "0" stretches the image to fill the slot. Any other value, null
        // included, fits it centered on a transparent background.
        if("0".equals(isLandscape)){
            leftImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }else{
            leftImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            leftImage.setBackgroundResource(R.color.transparent); 
        }
        title.setText(leftInfo.title);
        likeNum.setText(leftInfo.dataInfo.postLikes);
        // The leading commas make the check match whole ids. With browseIds "12,34,", id 3 tests
        // ",3," against ",12,34,", finds no match and is added; id 34 is found and skipped.
        if (!("," + browseIds).contains("," + leftInfo.contentid + ",")&&!isFollow) {
            browseIds = browseIds + leftInfo.contentid+",";
            contList.add(leftInfo.contentid);
        }
        // The drawable ids are passed to ReadOptions.getListOptions as the placeholders for the
        // avatar and the thumbnail.
        displayImageView(headImageView,leftInfo.userInfo.icon,R.drawable.gr_default_profile);
        displayImageView(leftImage,leftInfo.thumbImg,R.drawable.small_image_holder_listpage);
        headImageView.setTag(leftInfo);
        leftImage.setTag(leftInfo);
    }

    
    // The right slot repeats the left slot's binding, using index 1 and the right-hand view ids.
    if(infos.size() > 1){
        DiscoverAblumInfo rigthInfo = infos.get(1);
        RelativeLayout lyRightLayout = holder.lyRight;

        final ImageView headImageView =       (ImageView)lyRightLayout.findViewById(R.id.img_user_right);;
        headImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DiscoverAblumInfo info = (DiscoverAblumInfo)v.getTag();
                userInfoListener.onUserInfoClicked(info.userInfo);
            }
        });
        
        final ImageView rightImage = (ImageView) lyRightLayout.findViewById(R.id.imgview_right);
        rightImage.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            DiscoverAblumInfo info = (DiscoverAblumInfo)v.getTag();
            lisener.onAblumInfoClicked(info);
          }
        });
        
        TextView title =(TextView)lyRightLayout.findViewById(R.id.txt_name_right);
        TextView likeNum =(TextView)lyRightLayout.findViewById(R.id.like_num_right);
        String  isLandscape=rigthInfo.isLandscape;
        if("0".equals(isLandscape)){
            rightImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }else{
            rightImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            rightImage.setBackgroundResource(R.color.transparent);
        }
        title.setText(rigthInfo.title);
        likeNum.setText(rigthInfo.dataInfo.postLikes);
        if (!("," + browseIds).contains("," + rigthInfo.contentid + ",")&&!isFollow) {
            browseIds = browseIds + rigthInfo.contentid+",";
            contList.add(rigthInfo.contentid);
        }
        displayImageView(headImageView,rigthInfo.userInfo.icon,R.drawable.gr_default_profile);
        displayImageView(rightImage,rigthInfo.thumbImg,R.drawable.small_image_holder_listpage);
        headImageView.setTag(rigthInfo);
        rightImage.setTag(rigthInfo);
    }
  }


  /**
   * Skips a null view and a null or empty URL, leaving the view as it is. The URL is kept under
   * the image_loader_url tag key, apart from the default tag that holds the album, so rebinding to
   * the same URL does not restart the load. Only a changed URL calls ImageLoader.
   */
  private static void  displayImageView(ImageView imageView,String picUrl,int loadingDrawableId){
    if (null!=imageView&&null!=picUrl&&picUrl.length()>0) {
        Object imgUrlTag = imageView.getTag(R.id.image_loader_url);
        if(null==imgUrlTag||(null!=imgUrlTag&&!imgUrlTag.equals(picUrl))){
            imageView.setTag(R.id.image_loader_url, picUrl);
            ImageLoader.getInstance().displayImage(
                    picUrl, imageView, ReadOptions.getListOptions(loadingDrawableId),
                    null, null);
        }
    }
  }


    /**
     * Seeds browseIds from a comma-joined string and adds the trailing comma the contains check
     * needs: "12,34" becomes "12,34,", while an empty string stays empty. It does nothing in
     * follow mode.
     */
    public void setContenid(String allContentid){
      if (!isFollow) {
  
      
      if (allContentid.length()>0) {
          browseIds = allContentid + ",";

      }else {
          browseIds = allContentid;
      }
      }
  }
    
    public void isFollow(boolean follow){
        isFollow = follow;
    }
    /**
     * Returns the list itself, so callers see ids added by later binds.
     */
    public List<String> getConList(){
        return contList;
    }

  private static class Holder {
    public RelativeLayout lyLeft;
    public RelativeLayout lyRight;
  }
}
