/*
 * A single album cell, also usable as a full-width banner header, that shows an album's icon and
 * title, picks one badge, and on a tap chooses what to do. refreshUIByData and the click handler
 * check conditions in the same order: a required app update, then a store-rating prompt, then a
 * download or update of the album's zip, then opening the installed album through the listener.
 * Download progress and results come from TAblumDownloadManager callbacks, which drive the
 * progress bar and are passed on to the AblumlibItemViewLisener. The static isDownloading flag is
 * shared by every instance, so while it is set no cell starts a download or opens an album.
 */
package com.brinedor.instapage.ablum;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brinedor.instapage.Utils.TCommUtil;
import com.brinedor.comlib.ui.RecyclingImageView;
import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.FDeviceInfos;
import com.brinedor.instapage.Utils.ReadOptions;
import com.brinedor.instapage.view.CustomStyleDialog;
import com.brinedor.instapage.view.NumberProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AblumlibItemView extends RelativeLayout {
    private static final String TAG = "AblumlibItemView";
    private ImageView imgdownload;
    private ImageView imageUpdate;
    private TextView txtTitle;
    private RecyclingImageView img;
    /**
     * Static, so it spans all cells. It is set when a download or open starts, and it is cleared
     * in the finish or failure callback only when a listener is set.
     */
    private static boolean isDownloading = false;
    /**
     * These three hold the results of the checks, which are recomputed on each click before a
     * branch is chosen.
     */
    private boolean needToDownload = false;
    private boolean needToUpdateApp = false;
    private boolean needToFiveStart = false;
    private NumberProgressBar progressBar;
    private AblumlibItemViewLisener lisener;
    private BTAlbumModel mInfo;
    /**
     * Always this view; the dialog buttons use it to reach the Context that starts the store
     * activity.
     */
    private AblumlibItemView s_instance;
    private Context iCx;
    private ImageView imageFiveStart;
    /**
     * Preferences file "appraise"; its "isAppraise" key records whether the rating prompt should
     * still be shown.
     */
    private SharedPreferences sharedPreferences;
    private ImageView freeTypeImage;
    private ImageView headImage;

    public AblumlibItemView(Context context, AttributeSet attrs){
        super(context,attrs);
        iCx = context;
        initView();
    }

    public AblumlibItemView(Context context){
        super(context);
        iCx = context;
        initView();
    }

    /**
     * Turns the cell into the list header. It hides the rating badge and the title, and shows the
     * banner and a locale-specific "free" label. It sizes the banner to the full screen width and
     * 120/480 of the screen height, so a 1080x1920 screen gives 1080x480.
     */
    public void configHeaderView(){
        imageFiveStart.setVisibility(View.GONE);
        freeTypeImage = (ImageView)findViewById(R.id.img_free);
        freeTypeImage.setVisibility(View.VISIBLE);

        headImage = (ImageView)findViewById(R.id.img_head);
        headImage.setVisibility(View.VISIBLE);

        txtTitle.setVisibility(View.GONE);

        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        float screenHeight = getResources().getDisplayMetrics().heightPixels;
        float imagHeight = screenHeight * (float)120.0 / 480;
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) headImage.getLayoutParams();

        imageParams.width = (int)screenWidth;
        imageParams.height = (int)imagHeight;

        headImage.setLayoutParams(imageParams);
        headImage.setPadding(0,0,0,0);

        // The icon view gets the same LayoutParams object as the banner, so both share one size.
        img.setLayoutParams(imageParams);
        img.setPadding(0,0,0,0);

        headImage.setImageDrawable(iCx.getResources().getDrawable(R.drawable.main_freebg));
        headImage.setOnClickListener(new AblumItemClickLisener());

        // Simplified and Traditional Chinese both use the _cn drawable; every other locale uses
        // _en.
        if(TCommUtil.WTIsSimpleChinese()){
            freeTypeImage.setImageDrawable(iCx.getResources().getDrawable(R.drawable.main_freestyle_cn));
        }else if(TCommUtil.WTIsTraditionalChinese()){
            freeTypeImage.setImageDrawable(iCx.getResources().getDrawable(R.drawable.main_freestyle_cn));
        }else {
            freeTypeImage.setImageDrawable(iCx.getResources().getDrawable(R.drawable.main_freestyle_en));
        }
    }

    /**
     * Uses the first album of the first group. If that group has no items, mInfo keeps its
     * previous value, and refreshUIByData returns early when mInfo is still null.
     */
    public void setHeadViewItemData(ArrayList<TAbluminfoList> headData){
        if(headData != null && headData.size() > 0){
            TAbluminfoList headInfo = headData.get(0);
            if(headInfo.getitemCount() > 0 && headInfo.items != null && headInfo.items.size() > 0){
                BTAlbumModel object = headInfo.items.get(0);
                mInfo = object;
            }
        }
        // Only the badges and title are refreshed here; the header keeps its fixed banner drawable
        // and does not load the album icon.
        refreshUIByData(mInfo);
    }

    private void initView(){
        s_instance=this;
        sharedPreferences = iCx.getSharedPreferences("appraise", Context.MODE_PRIVATE);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children are added directly to this
        // RelativeLayout, and the findViewById calls below search this view.
        inflater.inflate(R.layout.ablum_libitem_view, this, true);
        img=(RecyclingImageView)findViewById(R.id.imgview);
        progressBar=(NumberProgressBar)findViewById(R.id.progress);

        imgdownload=(ImageView)findViewById(R.id.img_done);
        imgdownload.setImageResource(R.drawable.gr_download);
        txtTitle=(TextView)findViewById(R.id.txt_title);
        imageUpdate=(ImageView)findViewById(R.id.img_update);
        imageUpdate.setImageResource(R.drawable.album_update_flag);
        imageFiveStart = (ImageView)findViewById(R.id.img_five_start);
        imageFiveStart.setImageResource(R.drawable.template_icon);
        // In a plain cell only the icon can be tapped; configHeaderView adds the same handler to
        // the banner.
        img.setOnClickListener(new AblumItemClickLisener());
    }


    public void setItemLisener(AblumlibItemViewLisener lisener){
        this.lisener=lisener;
    }

    /**
     * Stores the album, then refreshes the badges and starts loading the icon.
     */
    public void SetDataInfo(BTAlbumModel data){
        mInfo=data;
        requestOnLineIcon(data);
    }

    public BTAlbumModel getDataItem(){
        return mInfo;
    }

    public RecyclingImageView getImageView(){
        return img;
    }

    public NumberProgressBar getProgressBar(){
        return progressBar;
    }


    /**
     * Compares the installed app version with the album's adjustAppVersion as floats, so "2.1"
     * against "2.3" gives true. A version string that is not a number makes parseFloat throw
     * NumberFormatException.
     */
    public boolean needToUpdateApp(BTAlbumModel info){
        boolean isUpdate = false;
        String appVer = FDeviceInfos.getAppVer(InstaPageApplication.getContext());
        if(Float.parseFloat(appVer) < Float.parseFloat(info.adjustAppVersion)){
            isUpdate = true;
        }
        return isUpdate;
    }

    /**
     * True when the stored record has no resid, or a lower one numerically, as with stored "3"
     * against remote "4". The stored record is read directly, so the album must already be known
     * to TAblumManager.
     */
    public boolean needToUpdateAlbum(BTAlbumModel info){
        boolean isUpdate = false;
        BTAlbumModel currentInfo = TAblumManager.instance().getAblumInfoById(info.albumId);
        if(currentInfo.resid == null){
            isUpdate = true;
        }else{
            float currentVersion = Float.parseFloat(currentInfo.resid);
            if(currentVersion < Float.parseFloat(info.resid)){
                isUpdate = true;
            }
        }
        return isUpdate;
    }

    /**
     * True only for albums with needreview == 1 while "isAppraise" is unset or true. Once the
     * rating dialog's OK button stores false, no album prompts again.
     */
    public boolean needToEvaluate(BTAlbumModel info){
        boolean isNeedAppraise = false;
        if(info.needreview == 1){
            isNeedAppraise = sharedPreferences.getBoolean("isAppraise",true);
        }
        return isNeedAppraise;
    }

    /**
     * Uses the same version test as needToUpdateAlbum, but a missing stored record also counts as
     * needing a download.
     */
    public boolean needToDownloadAblum(BTAlbumModel info){
        boolean isUpdate = false;
        BTAlbumModel currentInfo = TAblumManager.instance().getAblumInfoById(info.albumId);
        if(currentInfo == null){
            isUpdate = true;
        }else {
            if(currentInfo.resid == null){
                isUpdate = true;
            }else{
                float currentVersion = Float.parseFloat(currentInfo.resid);
                if(currentVersion < Float.parseFloat(info.resid)){
                    isUpdate = true;
                }
            }
        }
        return isUpdate;
    }

    /**
     * Returns the icon URL for the caller to load, or "" with no UI change when info is null. At
     * most one badge ends up visible, chosen in the order below.
     */
    public String refreshUIByData(BTAlbumModel info){
        String urlString = "";
        if(info == null){
            return urlString;
        }
        urlString = info.albumIcon;
        txtTitle.setText(info.getDisplayName());
        boolean isExist = TAblumManager.instance().isExistAblumById(info.albumId);
        if(needToUpdateApp(info)){
            imageUpdate.setVisibility(View.VISIBLE);
            imgdownload.setVisibility(View.GONE);
            imageFiveStart.setVisibility(View.GONE);
        }else if(needToEvaluate(info)) {
            imageUpdate.setVisibility(View.GONE);
            imgdownload.setVisibility(View.GONE);
            imageFiveStart.setVisibility(View.VISIBLE);
        }else if(needToDownloadAblum(info)){
            // isExist decides between a first download, shown with the download badge, and an
            // outdated installed copy, shown with the update badge.
            if(!isExist){
                imageUpdate.setVisibility(View.GONE);
                imageFiveStart.setVisibility(View.GONE);
                imgdownload.setVisibility(View.VISIBLE);
            }else {
                imageUpdate.setVisibility(View.VISIBLE);
                imgdownload.setVisibility(View.GONE);
                imageFiveStart.setVisibility(View.GONE);
            }
        }else{
            // The album is up to date and no prompt is pending, so no badge is shown.
            imageUpdate.setVisibility(View.GONE);
            imgdownload.setVisibility(View.GONE);
            imageFiveStart.setVisibility(View.GONE);
        }
        return urlString;
    }

    /**
     * Shows the small_image_holder_listpage placeholder while the icon loads; no loading listener
     * is attached.
     */
    public void requestOnLineIcon(BTAlbumModel info){
        String urlString = refreshUIByData(info);

        ImageLoader.getInstance().displayImage(urlString, img, ReadOptions.getListOptions(R.drawable.small_image_holder_listpage), null, null);
    }

    /**
     * Tap handler shared by the icon and the header banner. It logs the "useTemplate" Flurry event
     * with the album id before choosing an action.
     */
    private class AblumItemClickLisener implements OnClickListener{

        @Override
        public void onClick(View v) {
            BTAlbumModel info=getDataItem();
            if(info != null) {
                String ablumId  = info.albumId;
                needToDownload = needToDownloadAblum(info);
                needToUpdateApp = needToUpdateApp(info);
                needToFiveStart = needToEvaluate(info);
                Map<String,String> map = new HashMap<String,String>();
                map.put("id",ablumId);
                FlurryAgent.logEvent("useTemplate",map);

                if(needToUpdateApp){
                    popDialog();
                }else if(needToFiveStart){
                    evaluateFiveStart(info);
                }else if(needToDownload && !isDownloading) {
                    Log.v(TAG, "AblumlibItemView down album zipUrl:" + info.zipUrl);
                    isDownloading = true;
                    downloadInfo(info);
                }else{
                    // Looks up the stored record instead of using the list item, so the listener
                    // receives the locally installed version.
                    BTAlbumModel absouteInfo=TAblumManager.instance().getAblumInfoById(ablumId);
                    if(absouteInfo!=null&&lisener!=null){
                        if(!isDownloading){
                            isDownloading = true;
                            lisener.onExistInfoClicked(absouteInfo);
                            isDownloading = false;
                        }
                    }
                }
            }
        }

    }


    /**
     * Starts the zip download. The callback updates this cell's progress bar and badges and passes
     * each event on to lisener.
     */
    private void downloadInfo(BTAlbumModel resInfo){
        if(resInfo!=null){
            TAblumDownloadManager.instance().downloadAblumZipFileByInfo(resInfo, new TAblumDownloadManager.TAblumDownloadManagerLisener(){

                @Override
                public void downloadProgress(BTAlbumModel info, float progress) {
                    Log.v(TAG, "AblumlibItemViewdownloadProgress progress:"+progress);
                    // progress is a fraction from 0 to 1, scaled to a percentage, so 0.37 becomes
                    // 37.
                    getProgressBar().setProgress((int)(progress*100));
                    // The bar is hidden here as soon as progress reaches exactly 1.0.
                    if(progress==1.0){
                        getProgressBar().setVisibility(View.INVISIBLE);
                    }
                    if(lisener!=null){
                        lisener.downloadProgress(info,progress);
                    }
                }

                @Override
                public void downloadFinished(BTAlbumModel info) {
                    Log.v(TAG, "AblumlibItemViewdownloadFinished");
                    getProgressBar().setVisibility(View.INVISIBLE);
                    // INVISIBLE keeps the views' space in the layout, so the cell keeps its size.
                    imgdownload.setVisibility(View.INVISIBLE);
                    imageUpdate.setVisibility(View.INVISIBLE);
                    // The shared flags are reset only inside this check, so with no listener set,
                    // isDownloading stays true.
                    if(lisener!=null){
                        lisener.downloadFinished(info);
                        isDownloading = false;
                        needToDownload = false;
                    }
                }

                @Override
                public void downloadFailed(BTAlbumModel info) {
                    Log.v(TAG, "AblumlibItemViewdownloadFailed");
                    getProgressBar().setVisibility(View.INVISIBLE);
                    if(lisener!=null){
                        lisener.downloadFailed(info);
                        isDownloading = false;
                        needToDownload = false;
                    }
                }

                @Override
                public void downloadStart(BTAlbumModel info) {
                    // The progress bar is reset to 0 and shown for each new download.
                    getProgressBar().setVisibility(View.VISIBLE);
                    getProgressBar().setProgress(0);
                    if(lisener!=null){
                        lisener.downloadStart(info);
                    }
                }});
        }
    }

    /**
     * Rating prompt for albums flagged for review. The button labelled OK is set as the negative
     * button. Pressing it commits isAppraise=false, asks the listener to refresh the adapter so
     * the badges drop the rating mark, and opens this app's store page. Cancel only dismisses, so
     * the prompt returns on the next tap.
     */
    public void evaluateFiveStart(final BTAlbumModel info){
        CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(getContext());
        builder.setTitle("");
        builder.setMessage(R.string.use_app_message);
        builder.setMessageGravity(Gravity.CENTER);
        builder.setNegativeButton(R.string.ok,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // commit writes synchronously, so the adapter refresh that follows already
                        // sees the new value.
                        sharedPreferences.edit().putBoolean("isAppraise",false).commit();
                        if(lisener != null){
                            lisener.upDataAdapter();
                        }
                        s_instance.getContext().startActivity(new Intent(
                                "android.intent.action.VIEW",
                                Uri.parse("market://details?id=com.brinedor.instapage")));
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        CustomStyleDialog dialog=builder.create();
        // Touching outside does not dismiss the dialog; the user must choose a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Update prompt for albums that need a newer app. OK opens the store page. Nothing is stored,
     * so the prompt comes back until the installed version reaches adjustAppVersion.
     */
    public void popDialog(){
        CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(getContext());
        builder.setTitle("");
        builder.setMessage(R.string.update_message);
        builder.setMessageGravity(Gravity.CENTER);
        builder.setNegativeButton(R.string.ok,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        s_instance.getContext().startActivity(new Intent(
                                "android.intent.action.VIEW",
                                Uri.parse("market://details?id=com.brinedor.instapage")));
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        CustomStyleDialog dialog=builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Callbacks from a cell to its host: the four download events, a tap on an installed album,
     * and a request to redraw the list after the rating choice.
     */
    public interface AblumlibItemViewLisener{
        public void downloadStart(BTAlbumModel info);
        public void downloadProgress(BTAlbumModel info,float downLoadProgress);
        public void downloadFinished(BTAlbumModel info);
        public void downloadFailed(BTAlbumModel info);
        public void onExistInfoClicked(BTAlbumModel info);
        public void upDataAdapter();
    }

}
