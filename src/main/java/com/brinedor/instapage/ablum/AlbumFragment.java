/*
 * Shows the online album catalogue in a PinnedHeaderListView, with an AblumlibItemView banner at
 * the top. onCreate starts the catalogue request. If a "swap" folder exists in internal files, it
 * also offers to resume an unfinished project in JSEnvActivity. When the request returns, the
 * callback hides the spinner, fills the banner and builds the adapter, passing each of them the
 * same listener. That listener opens JSEnvActivity for installed albums; after a download, it
 * registers the album with TAblumManager, saves it and opens it.
 */
package com.brinedor.instapage.ablum;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.file.FileUtil;
import com.brinedor.instapage.common.SharedPreferencesUitl;
import com.brinedor.instapage.jscode.JSEnvActivity;
import com.brinedor.instapage.view.CustomStyleDialog;
import com.brinedor.instapage.view.PinnedHeaderListView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumFragment extends Fragment {
    private static final String TAG = "AlbumFragment";
    private PinnedHeaderListView listView;
    private AblumlibItemView.AblumlibItemViewLisener mlisener;
    private TAblumListAdapter adapter;
    private ProgressBar loadingBar;
    /**
     * Public flag set outside this class; onStart fetches the list again once when it is true,
     * then clears it.
     */
    public  boolean isHomePress = false;
    private AblumlibItemView headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "AlbumFragmentonCreate");
        // The reply callback uses loadingBar, headerView and listView, which are assigned only in
        // onCreateView.
        requestAlbums();

        String swapPath=getActivity().getFilesDir()+File.separator+"swap";
        File file = new File(swapPath);
        // A leftover swap folder signals a project that can be resumed; the dialog's cancel button
        // deletes it.
        if(file.exists()){
            popRecoverDialog();
        }

    }

    public void refreshAlbumList(){
        requestAlbums();

    }

    /**
     * Sets the support Fragment's private mChildFragmentManager field to null through reflection.
     * Any failure, such as the field not existing, is ignored without any message.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (final NoSuchFieldException e) {
        } catch (final IllegalAccessException e) {
        } catch (final Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup containView = (ViewGroup) inflater.inflate(
                R.layout.fragment_album, container, false);
        listView = (PinnedHeaderListView) containView.findViewById(R.id.listview);
        headerView = new AblumlibItemView(getActivity());
        headerView.configHeaderView();
        // addHeaderView is called before any adapter is set, which ListView required on older
        // platform releases.
        listView.addHeaderView(headerView);

        loadingBar = (ProgressBar) containView.findViewById(R.id.progressbar);
        loadingBar.setVisibility(View.VISIBLE);
        // Builds mlisener once. It must exist before the request callback hands it to the header
        // and the adapter.
        initAblumLisener();
        return containView;
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "AlbumFragmentonDestroy");
        super.onDestroy();
    }

    @Override
    public void onStop() {
        Log.v(TAG, "AlbumFragmentonStop");
        super.onStop();
    }


    @Override
    public void onResume() {
        Log.v(TAG, "AlbumFragmentonResume");
        super.onResume();

    }

    /**
     * Resume prompt. OK rebuilds the JSEnvActivity extras from the saved "savedRecoverData" JSON.
     * With the default "{}", getJSONObject("music") throws, the exception is printed and nothing
     * starts. Cancel deletes the swap folder, so the prompt does not appear on the next onCreate.
     */
    public void popRecoverDialog(){
        CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setMessage(R.string.recover_message);
        builder.setMessageGravity(Gravity.CENTER);
        builder.setNegativeButton(R.string.ok,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The dialog is dismissed first, so it closes even when the JSON cannot be
                        // read.
                        dialog.dismiss();


                        String recoverData = SharedPreferencesUitl.getUserDefaultString("savedRecoverData", "{}");
                        JSONObject savedInfo;
                        JSONObject musicInfo;
                        try {
                            savedInfo = new JSONObject(recoverData);
                            musicInfo = savedInfo.getJSONObject("music");

                            // Unlike openJSActivity, this passes the saved music fields and
                            // isRecoverData true; the saved layerType becomes albumType.
                            Intent intent = new Intent(getActivity(), JSEnvActivity.class);
                            intent.putExtra("shareTitle", savedInfo.getString("albumName"));
                            intent.putExtra("isPublic", "1");
                            intent.putExtra("albumName", savedInfo.getString("albumName"));
                            intent.putExtra("albumId", savedInfo.getString("albumId"));
                            intent.putExtra("albumType", savedInfo.getString("layerType"));
                            intent.putExtra("musicId", musicInfo.getString("musicId"));
                            intent.putExtra("musicName", musicInfo.getString("fileName"));
                            intent.putExtra("isMusicNative", musicInfo.getString("isNative"));
                            intent.putExtra("musicUrl",musicInfo.getString("musicUrl"));
                            intent.putExtra("isRecoverData", true);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }


                });

        builder.setPositiveButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String swapPath=getActivity().getFilesDir()+File.separator+"swap";
                        FileUtil.DeleteFolder(swapPath);
                        dialog.dismiss();
                    }
                });
        CustomStyleDialog dialog=builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }



    /**
     * Starts a new project with an empty share title, isPublic "1", isRecoverData false and no
     * music extras.
     */
    private void openJSActivity(BTAlbumModel info){
        Intent jsActivity = new Intent(getActivity(),JSEnvActivity.class);
        jsActivity.putExtra("albumName",info.albumName);
        jsActivity.putExtra("albumId",info.albumId);
        jsActivity.putExtra("albumType",info.albumType);
        jsActivity.putExtra("shareTitle","");
        jsActivity.putExtra("isPublic","1");
        jsActivity.putExtra("isRecoverData", false);
        startActivity(jsActivity);
    }


    private void initAblumLisener(){
        if(mlisener==null){
            mlisener=new AblumlibItemView.AblumlibItemViewLisener(){

                @Override
                public void onExistInfoClicked(BTAlbumModel info) {
                    openJSActivity(info);
                }

                @Override
                public void downloadStart(BTAlbumModel info) {

                }

                @Override
                public void downloadProgress(BTAlbumModel info,
                                             float downLoadProgress) {

                }

                @Override
                public void downloadFinished(BTAlbumModel info) {
                    // Removes any existing record for this id, registers the downloaded info, then
                    // saves the album list before opening the album.
                    TAblumManager.instance().deleteAlbumById(info.albumId);
                    TAblumManager.instance().didAlbumInfoDownloadFinished(info);
                    TAblumManager.instance().saveAblumStylesToDataFile();
                    // If the download finishes after the fragment is detached, the album is stored
                    // but not opened.
                    if(getActivity() != null){
                        openJSActivity(info);
                    }
                }

                @Override
                public void upDataAdapter() {
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                }

                @SuppressLint("ShowToast")
                @Override
                public void downloadFailed(BTAlbumModel info) {
                    // Uses the application context, which stays valid even if the fragment has
                    // been detached.
                    Toast.makeText(InstaPageApplication.getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }};
        }
    }


    /**
     * Fetches the catalogue through TAblumManager. The spinner is hidden on every reply, including
     * null or empty ones, which leave the list unchanged.
     */
    private void requestAlbums(){
        TAblumManager.instance().requestOnlineAblumList(new TAblumManager.requestOnlineAlbumListCallback() {
            @Override
            public void requestCompleted(ArrayList<TAbluminfoList> itemInfos) {
                loadingBar.setVisibility(View.GONE);
                if (itemInfos != null && itemInfos.size() > 0) {
                    headerView.setHeadViewItemData(itemInfos);
                    headerView.setItemLisener(mlisener);
                    // The adapter is built only while the fragment is attached, because it needs
                    // the Activity; the header is filled either way.
                    if(getActivity() != null){
                        adapter = new TAblumListAdapter(getActivity(), itemInfos,mlisener);
                        listView.setAdapter(adapter);
                        // The adapter also receives scroll events, which lets it drive the pinned
                        // section header.
                        listView.setOnScrollListener(adapter);
                        // The pinned header is inflated with listView as the parent for its layout
                        // params, but it is not attached to it.
                        listView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(
                                R.layout.view_ablumstyle_head, listView, false));
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if(isHomePress){
            // Clearing the flag right after the request stops the next onStart from fetching
            // again.
            requestAlbums();
            isHomePress = false;
        }
    }
}
