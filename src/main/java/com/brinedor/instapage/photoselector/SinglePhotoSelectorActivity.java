/*
 * Single-photo version of the selector: it caps the selection at one and, on Next, shrinks the
 * chosen photo to at most 640 px with AsynCropImagsTask. The bitmap is saved on a worker thread
 * under JSUtility's swap path; then, without a "filterInfo" extra, the saved paths go straight to
 * filterPhotoCallback, and with one the first path goes to FilterTool along with this activity.
 * filterPhotoCallback returns the paths as the JSON string extra "singlePathArray" with RESULT_OK.
 */
package com.brinedor.instapage.photoselector;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.savePhotoTool;
import com.brinedor.instapage.filter.FilterTool;
import com.calmedex.imagerender.ImageGLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.JSUtility;
import org.json.JSONArray;

/**
 * 选取一张照片; 有滤镜信息("filterInfo")时加上滤镜,
 * 结果 "singlePathArray" = [原图路径, 滤镜图路径]
 */
public class SinglePhotoSelectorActivity extends PhotoSelectActivity implements
        AsynCropImagsTask.CropImagsDelegate {

    private String filterInfo;
    private FilterTool filterTool;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A 4x4 px GL surface at the bottom hosts the rendering that FilterTool needs.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(4, 4);
        lp.gravity = Gravity.BOTTOM;
        ImageGLSurfaceView filterView = new ImageGLSurfaceView(this);
        addContentView(filterView, lp);
        filterTool = new FilterTool(filterView);

        // Null or empty means no filter is applied.
        filterInfo = getIntent().getStringExtra("filterInfo");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.processing_tip));
        // Not cancelable, so the user can't dismiss it while the photo is processed.
        progressDialog.setCancelable(false);

        setSelectPhotoTextTiltle(getResources().getString(R.string.photo_single_Tip));
        setMaxPhoto(1);
        setMinPhoto(1);
        // Adapts the shared plural text to one photo by replacing "N" with "1" and "photos" with
        // "photo".
        setMaxPhotoTip(getResources().getString(R.string.photo_selected_Max).replace("N", "1").replace("photos", "photo"));
    }

    @Override
    public void FinishChoose() {
        super.FinishChoose();

        // With no photo chosen this shows the minimum tip and starts nothing.
        if (mClickedPhotos.size() < getMinPhoto()) {
            Toast.makeText(this, getResources().getString(R.string.photo_selected_Min).replace("N", "1").replace("photos", "photo"),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        AsynCropImagsTask task = new AsynCropImagsTask();
        task.setmDelegate(this);
        task.setMediaItems(getSelectedIdArrayList());
        task.setMaxPix(640);
        task.execute(getSelectedIdArrayList());
    }

    @Override
    public void StartProcessing(int index) {
        progressDialog.show();
    }

    @Override
    public void ProcessFailed(int index) {
        // On failure only the dialog is closed; the user stays on the selector.
        progressDialog.dismiss();
    }

    @Override
    public void DidProcessed(final ArrayList<Bitmap> cropedBitmaps, int index) {
        // The swap path is read on the UI thread before the worker starts.
        final String rootPathString = JSUtility.getSwapPath();
        new Thread(new Runnable() {
            public void run() {
                // Saving runs off the main thread; the result is posted back because the dialog
                // and FilterTool are used on the UI thread.
                final List<String> imagePaths = savePhotoTool.getPathsBySavePhotos(cropedBitmaps, rootPathString);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(filterInfo)) {
                            // Without a filter the result is a JSON array of the saved paths.
                            filterPhotoCallback(new JSONArray(imagePaths).toString());
                        } else {
                            filterTool.handleSinglePhotoFilter(imagePaths.get(0), filterInfo, SinglePhotoSelectorActivity.this);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Closes the dialog, sets the paths as the result and finishes with a slide-out animation.
     */
    public void filterPhotoCallback(String jsonArray) {
        progressDialog.dismiss();
        Intent data = new Intent();
        data.putExtra("singlePathArray", jsonArray);
        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }
}
