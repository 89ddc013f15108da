/*
 * Feeds a ListView with album rows built from ProfileAblumInfoList items held in a list the
 * adapter owns. getView inflates each row once, caches its child views in a ViewHolder and binds
 * data through setHoldViewByInfo. setHoldViewByInfo also stamps the row position on the more and
 * edit buttons, and their click handlers turn that position back into an item with getModel before
 * passing it to the registered listener. Thumbnails load through the shared ImageLoader.
 */
package com.brinedor.instapage.profile;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadOptions;
import com.brinedor.instapage.Utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends BaseAdapter  {
	private static final String TAG = "SwipeAdapter";
	private Context mContext = null;
	private int mRightWidth = 0;
	/**
	 * Adapter-owned copy of the items; every mutator and the bind path index into it, and
	 * getDataList returns this live list itself.
	 */
	private List<ProfileAblumInfoList> data;
	private  OnMenuMoreListener moreListener;
	private OnEditListener editListener;
	private ItemClickListener itemListener;
	
	/**
	 * Compared with the parsed isPublic string: 0 marks an album private, and any other number
	 * takes the public branch.
	 */
	public final static  int privateValue=0;
	public final static int publicValue=1;
	/**
	 * Only 1 keeps the owner-only controls; the two-argument constructor stores -1, so those
	 * controls get hidden.
	 */
	private int isMe;
	
	/**
	 * Copies the given items into a fresh list, so later changes to the caller's list don't reach
	 * the adapter; a null list leaves it empty.
	 */
	public AlbumListAdapter(Context ctx, List<ProfileAblumInfoList> items,int isMe) {
		mContext = ctx;
		this.isMe=isMe;
		data = new ArrayList<ProfileAblumInfoList>();
		if(this.data!=null&&items!=null){
			 data.addAll(items);
			 Log.v(TAG, "SwipeAdapter data count size："+this.data.size());
		}
	}

    public AlbumListAdapter(Context ctx, List<ProfileAblumInfoList> items) {
        this(ctx, items, -1);
    }

    /**
     * Appends rather than replaces: call clearItems first to swap contents, and this call's notify
     * then refreshes the list.
     */
    public void setDataItems(List<ProfileAblumInfoList> items){
		
	      if(items != null){
	    	  data.addAll(items);
	      }	
	      notifyDataSetChanged();
	}
	//delete item
	public void delteLocalItemId(String contentid){
		
		if(this.data!=null){
			// Removes only the first item whose contentid matches and stops there; with no match
			// the list is unchanged, but observers are still notified.
			for (int i = 0; i < this.data.size(); i++) {
				String id = this.data.get(i).contentid;
				if(id.equals(contentid)){
					data.remove(i);
					break;
				}
			}
		}
		notifyDataSetChanged();
	}
	/**
	 * Does not notify observers, so the list keeps showing old rows until a later call such as
	 * setDataItems notifies.
	 */
	public void clearItems(){
		this.data.clear();
	}
	
	public List<ProfileAblumInfoList> getDataList() {
		return this.data;
	}


	@Override
	public int getCount() {
		return this.data!=null?this.data.size():0;
	}

 	/**
 	 * Returns null for every position; click handlers look items up through getModel instead.
 	 */
 	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void setIsMe(int isMe){
        this.isMe=isMe;
    }
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final ProfileAblumInfoList userInfoList = data.get(position);
		if (convertView == null) {
			
		        convertView = LayoutInflater.from(mContext).inflate(R.layout.view_myalbumlist_item, parent,false);
		        holder = new ViewHolder();
		        holder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
		        holder.item_public =(FrameLayout) convertView.findViewById(R.id.is_public_layout);
		        holder.item_public_txt =(TextView) convertView.findViewById(R.id.is_public_text);
		        holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		        holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		        holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time_album);
		        holder.tv_browse = (TextView) convertView.findViewById(R.id.comment_text_num3);
		        holder.space=convertView.findViewById(R.id.space);
		        holder.iv_more=(ImageView) convertView.findViewById(R.id.more);
		        // Listeners are attached once per inflated row, but rows are recycled for other
		        // positions, so each click resolves its item from the position tag instead of
		        // capturing one.
		        holder.iv_more.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ProfileAblumInfoList userInfoList=getModel(v);
						if(moreListener!=null){
							moreListener.onMenuMoreListener(userInfoList);
						}
					}
				});
		        holder.iv_edit=(ImageView) convertView.findViewById(R.id.edit);
		        holder.iv_edit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ProfileAblumInfoList userInfoList=getModel(v);
						if(editListener!=null){
							editListener.onEditListener(userInfoList);
						}
					}
				});
		        convertView.setTag(holder);
		        
			
		} else {

			holder = (ViewHolder) convertView.getTag();
			
		}
		
		if(userInfoList!=null&&holder!=null){
			
			setHoldViewByInfo(holder,userInfoList,position);
		
		}
		return convertView;
	}
	
	public void setHoldViewByInfo(ViewHolder holder,ProfileAblumInfoList info,int position){
		
		// Owner-only controls are hidden for any isMe other than 1, such as the -1 from the
		// two-argument constructor.
		if(isMe!=1){
			holder.item_public.setVisibility(View.GONE);
			holder.item_public_txt.setVisibility(View.GONE);
			holder.iv_more.setVisibility(View.GONE);
			holder.iv_edit.setVisibility(View.GONE);
			holder.space.setVisibility(View.GONE);
		}
		// Integer.parseInt throws NumberFormatException if isPublic is null or not a decimal
		// integer; "0" shows the private badge, and "1" or any other number hides the badge.
		if(Integer.parseInt(info.isPublic)==privateValue){
			holder.item_public.setVisibility(View.VISIBLE);
			holder.item_public_txt.setVisibility(View.VISIBLE);
			holder.item_public.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.private_background));
			holder.item_public_txt.setText(mContext.getResources().getText(R.string.is_private));
			
		}else{
			holder.item_public.setVisibility(View.GONE);
			holder.item_public_txt.setVisibility(View.GONE);
			holder.item_public.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.public_background));
			holder.item_public_txt.setText(mContext.getResources().getText(R.string.is_public));
		}
		holder.iv_more.setTag(position);
		holder.iv_edit.setTag(position);
		holder.tv_title.setText(info.title);
		holder.tv_time.setText(info.createdAt);
		holder.tv_browse.setText(info.dataInfo.postViews);
		holder.tv_time.setVisibility(!TextUtils.isEmpty(info.createdAt)?View.VISIBLE:View.GONE);
		// A parsed 0 stretches the thumbnail to fill the view; any other value scales it to fit
		// while keeping its proportions.
		int isLandscape=Integer.parseInt(info.isLandscape);
		if(isLandscape==0){
			holder.iv_icon.setScaleType(ImageView.ScaleType.FIT_XY);
		}else{
            holder.iv_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
   
             }
		displayImageView(holder.iv_icon, info.thumbImg,R.drawable.new_small_image_holder_listpage);
		holder.tv_time.setText(TimeUtil.isThisYear(mContext,info.createdAt));
		
	}
	
	/**
	 * Returns null when the view has no tag, the tag isn't an Integer, or the position is out of
	 * range, e.g. tag 5 after the list shrank to 5 items.
	 */
	public ProfileAblumInfoList getModel(View view){
		
		Object obj=view.getTag();
		if(obj!=null){
		if (obj instanceof Integer ){
			int position= (Integer) obj;
			if((position >=0 && position < data.size())){
				return data.get(position);
				}
		  }
		}
		
		return null;
	}
	

	static class ViewHolder {
		RelativeLayout item_left;
		RelativeLayout item_private;
		FrameLayout item_public;
		TextView item_public_txt;
		ImageView iv_icon;
		TextView tv_title,tv_time,tv_browse;
		View space;
		ImageView iv_edit,iv_more;
	}
	
	
      /**
       * Does nothing for a null view or a null or empty URL. The last requested URL is kept under
       * R.id.image_loader_url, so a recycled row already showing that URL skips the reload, while
       * a new URL replaces the tag and starts a load with the given placeholder.
       */
      private static void displayImageView(ImageView imageView, String picUrl ,int defaultId) {
		
		if (null != imageView && null != picUrl && picUrl.length() > 0) {
			
			Object image_url_tag = imageView
					.getTag(R.id.image_loader_url);
			if (image_url_tag == null
					|| (null != image_url_tag && !image_url_tag
							.equals(picUrl))) {
				
				imageView.setTag(R.id.image_loader_url, picUrl);
				ImageLoader.getInstance().displayImage(picUrl, imageView,
						ReadOptions.getListOptions(defaultId),
						null, null);
				
			}
		}
	}
      
	//--------------OnMenuMoreListener---------------------------
		public interface OnMenuMoreListener{
			void onMenuMoreListener(Object obj);
		}
		public void setOnMenuMoreListener(OnMenuMoreListener listener ){
			this.moreListener=listener;
			
		}
		//-------------OnEditListener---------------
		public interface OnEditListener{
			void onEditListener(Object obj);
		}
		
		public void setOnEditListener(OnEditListener onChooseListener){
			
			this.editListener=onChooseListener;
			
		}
		//-------------ItemClickListener---------------
				public interface ItemClickListener{
					void onItemClickLiener(ProfileAblumInfoList info);
				}
				
				public void setItemClickListener(ItemClickListener listener){
					
					this.itemListener=listener;
					
				}
}
