/*
 * Runs a photo picker screen on top of PhotoSelectActivity that enforces a minimum and maximum
 * selection count, keeps a title showing the running count, and turns the chosen photos into
 * cropped, saved files. Intent extras read in onCreate set the limits, the mode and the page
 * context. FinishChoose checks the count and starts an AsynCropImagsTask with this activity as its
 * delegate. DidProcessed saves the bitmaps on a worker thread, then onSaveFinished on the UI
 * thread hands the paths to FilterTool. The two public path callbacks set a result code with a
 * path string and finish the screen.
 */
package com.brinedor.instapage.photoselector;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.TCommUtil;
import com.brinedor.instapage.Utils.savePhotoTool;
import com.brinedor.instapage.filter.FilterTool;
import com.brinedor.photoselector.uicomp.AbstractFileOperation;
import com.calmedex.imagerender.ImageGLSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.JSUtility;
import org.json.JSONArray;

/**
 * 选取照片
 */
public class NativePhotoSelectorActivity extends PhotoSelectActivity implements
        AsynCropImagsTask.CropImagsDelegate,
        View.OnClickListener {

    /**
     * Tracks which fragment is on screen; onBackPressed reads it, and while it is files, back
     * returns to the collection fragment instead of leaving.
     */
    private enum CurFragment {
        folder,
        files
    }

    /**
     * Appended to the saved path list in onSaveFinished so the JS filter lookup sees it as the
     * last element.
     */
    private String albumId;
    /**
     * Chooses the title string, whether leaving reports result 2027 with exit=true, and which
     * FilterTool route onSaveFinished takes.
     */
    private boolean createMode;
    private String pageInfo;
    private CurFragment mCurFrag = CurFragment.folder;

    public final static String SelectedComposeInfoResId       = "SelectedComposeInfoResId";
    public final static String SelectedComposeInfoImageCount  = "SelectedComposeInfoImageCount";

    /**
     * Defaults to 1 when the extra is absent; minImageCount is then lowered to match, e.g. max 3
     * gives min 3, while max 9 keeps min 5.
     */
    private  int maxImageCount;
    private  int minImageCount = 5;
    private  int resolution    = 960;

    private FilterTool filterTool;
    private ImageGLSurfaceView filterView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A 4x4 pixel GL surface at the bottom of the content; FilterTool is built around it, so
        // it must exist before filterTool.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(4, 4);
        lp.gravity = Gravity.BOTTOM;
        filterView = new ImageGLSurfaceView(this);
        addContentView(filterView,lp);

        filterTool = new FilterTool(filterView);

        final Button btnBack = (Button) findViewById(R.id.back_btn);
        btnBack.setOnClickListener(this);

        // One-shot layout listener that sizes the back button to 48dp square; it unregisters
        // itself first, because setLayoutParams triggers another layout pass that would otherwise
        // run it again.
        ViewTreeObserver vto = btnBack.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                btnBack.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (btnBack != null) {
                    ViewGroup.LayoutParams laP = btnBack.getLayoutParams();
                    if (laP != null) {
                        laP.height = TCommUtil.dip2px(InstaPageApplication.getContext(), 48);
                        laP.width  = TCommUtil.dip2px(InstaPageApplication.getContext(), 48);
                        btnBack.setLayoutParams(laP);
                    }
                }
            }
        });



        // The next button lives inside the photo_fragment view; the same one-shot listener pattern
        // sizes it to 59dp by 33dp.
        final Button btnFinish = ((Button) findViewById(R.id.photo_fragment).findViewById(R.id.next_btn));
        btnFinish.setBackgroundResource(R.drawable.nav_next_btn);
        ViewTreeObserver vto2 = btnFinish.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                btnFinish.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (btnFinish != null) {
                    ViewGroup.LayoutParams laP2 = btnFinish.getLayoutParams();
                    if (laP2 != null) {
                        laP2.height = TCommUtil.dip2px(InstaPageApplication.getContext(), 33);
                        laP2.width  = TCommUtil.dip2px(InstaPageApplication.getContext(), 59);
                        btnFinish.setLayoutParams(laP2);
                    }
                }
            }
        });

        Intent _Intent = getIntent();
        if(_Intent != null) {
            maxImageCount = _Intent.getIntExtra(SelectedComposeInfoImageCount, 1);
            albumId = _Intent.getStringExtra("albumId");
            resolution = _Intent.getIntExtra("resolution" ,960);
            pageInfo = _Intent.getStringExtra("pageInfo");
            createMode = _Intent.getBooleanExtra("createMode", false);
        }

        // Keeps the minimum reachable when the caller allows fewer photos than the default minimum
        // of 5.
        if (maxImageCount < minImageCount) {
            minImageCount = maxImageCount;
        }

        // Not cancelable, so the user waits out cropping; StartProcessing shows it, and
        // ProcessFailed or the end of saving dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.processing_tip));
        progressDialog.setCancelable(false);

        // Every capital N in the template becomes the minimum, "photos" becomes "photo" when the
        // minimum is 1, and the current count is appended, e.g. min 5 with 2 selected ends in
        // "(2)".
        String _Title = createMode ? getResources().getString(R.string.photo_selected_Tip) : getResources().getString(R.string.photo_addPage_Tip);

        _Title = _Title.replace("N", String.valueOf(minImageCount));

        if (minImageCount == 1)
            _Title = _Title.replace("photos", "photo");

        _Title += "(";
        _Title +=  Integer.toString(getSelectedIdArrayList().size());
        _Title += ")";

        this.setSelectPhotoTextTiltle(_Title);
        this.setMaxPhoto(maxImageCount);
        this.setMinPhoto(minImageCount);

        String _MaxTip = getResources().getString(R.string.photo_selected_Max);

        _MaxTip = _MaxTip.replace("N", String.valueOf(maxImageCount));

        if (minImageCount == 1)
            _MaxTip = _MaxTip.replace("photos", "photo");

        this.setMaxPhotoTip(_MaxTip);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for the back key after handling it here; other keys go to the base class.
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The exit result is set before onBackPressed, so it stays set even when back only
            // switches fragments.
            if(createMode)
            {
                //终止生成新的十宫格
                Intent data = new Intent();
                data.putExtra("exit", true);
                setResult(2027,data);
            }
            onBackPressed();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    @Override
    public void onBackPressed() {

        // Shows the collection fragment and hides the files fragment in two transactions;
        // commitAllowingStateLoss avoids the exception a plain commit throws after state has been
        // saved.
        if (mCurFrag ==CurFragment.files ){
            FragmentManager fm = super.getSupportFragmentManager();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fmt = fm.findFragmentByTag("collection");
            ft.show(fmt);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commitAllowingStateLoss();

            getSupportFragmentManager().beginTransaction()
                    .hide(getSupportFragmentManager().findFragmentByTag("files"))
                    .commitAllowingStateLoss();

            mCurFrag = CurFragment.folder ;

        } else {
            super.onBackPressed();

        }
    }

    /**
     * 完成选择
     */
    @Override
    public void FinishChoose() {
        // The count is logged to Flurry before validation, so rejected attempts are logged too.
        super.FinishChoose();

        int _Count = mClickedPhotos.size();
        Map<String,String> pHashMap = new HashMap<String ,String>();
        pHashMap.put("number",String.valueOf(_Count));

        FlurryAgent.logEvent("choosePhotoNumber",pHashMap);

        // Below the minimum, e.g. 3 chosen with min 5, a toast naming 5 is shown and nothing is
        // cropped.
        if (_Count < this.getMinPhoto()) {
            String _Tip = getResources().getString(R.string.photo_selected_Min);
            _Tip = _Tip.replace("N", String.valueOf(minImageCount));
            Toast.makeText(this, _Tip, Toast.LENGTH_SHORT).show();
            return;
        }

        if (_Count > this.getMaxPhoto()) {
            String _Tip = getResources().getString(R.string.photo_selected_Max);
            _Tip = _Tip.replace("N",String.valueOf(maxImageCount));
            Toast.makeText(this, _Tip, Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<Uri> selectedIDs = getSelectedIdArrayList();

        startCrop(selectedIDs);

        // 低内存机型直接关闭页面
        if (InstaPageApplication.isLowMemoryDevice) {
            finish();
        }
    }

    /**
     * 选择图片
     */
    @Override
    public void operationItemClicked(String tag, AbstractFileOperation abstractFileOperation) {
        super.operationItemClicked(tag, abstractFileOperation);

        // Rebuilds the title after the base class updates the selection, so the count in
        // parentheses matches it.
        String _Title = createMode ? getResources().getString(R.string.photo_selected_Tip) : getResources().getString(R.string.photo_addPage_Tip);

        _Title = _Title.replace("N", String.valueOf(minImageCount));

        if (minImageCount == 1)
            _Title = _Title.replace("photos", "photo");

        _Title += "(";
        _Title +=  Integer.toString(getSelectedIdArrayList().size());
        _Title += ")";

        this.setSelectPhotoTextTiltle(_Title);
    }

    /**
     * 删除选中的照片
     */
    @Override
    public void ItemDelete(Object object) {
        // The object must be an Integer position in mClickedPhotos; an index at or past the end
        // only logs.
        int _Index = (Integer) object;

        if (_Index < mClickedPhotos.size()) {
            mClickedPhotos.remove(_Index);

            String _Title = createMode ? getResources().getString(R.string.photo_selected_Tip) : getResources().getString(R.string.photo_addPage_Tip);

            _Title = _Title.replace("N", String.valueOf(minImageCount));

            if (minImageCount == 1)
                _Title = _Title.replace("photos", "photo");

            _Title += "(";
            _Title +=  Integer.toString(getSelectedIdArrayList().size());
            _Title += ")";

            this.setSelectPhotoTextTiltle(_Title);

        }  else {
            Log.v("photo selected ", "delete failed");
        }
    }

    /***
     * 保存状态
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes minImageCount under the key that onCreate reads as the maximum count from the
        // intent.
        outState.putInt(SelectedComposeInfoImageCount, minImageCount);
    }

    /**
     * 点击完成
     */
    @Override
    public void nextBtnClicked(View view) {
        super.nextBtnClicked(view);
    }

    /**
     * 点击返回
     */
    @Override
    public void backBtnClicked(View view) {
        onBackPressed();
    }

    /**
     * 异步裁剪图片
     */
    private void startCrop(ArrayList<Uri> pSeletedIDs) {
        // Setup and execute errors are only printed, so the screen stays open with no crop
        // running.
        try {
            AsynCropImagsTask cropTask = new AsynCropImagsTask();

            // 设置裁剪回调
            cropTask.setmDelegate(this);

            // 将所有的mediaitems传进task
            cropTask.setMediaItems(pSeletedIDs);

            // 最大分辨率为640
            int nMaxResolution = 640;
            // The crop limit is fixed at 640 here, independent of the resolution extra.
            cropTask.setMaxPix(nMaxResolution);


            // 执行裁剪任务
            cropTask.execute(pSeletedIDs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //
    // CropImageDelegate
    //

    @Override
    public void StartProcessing(int index) {
        // The index argument is ignored; any start shows the same dialog.
        progressDialog.show();
    }

    @Override
    public void ProcessFailed(int index) {
        progressDialog.dismiss();
    }

    ProgressDialog progressDialog;

    /**
     * Returns result 2945 with the full path string and slides the screen out to the right.
     */
    public void allFilterPhotoCallback(String  allPathArray){
        Intent data = new Intent();
        data.putExtra("allPathArray", allPathArray);
        setResult(2945,data);
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }

    /**
     * Returns result 2934 with the path string for the multi-photo case, using the same exit
     * animation.
     */
    public void multyFilterPhotoCallback(String multyPathArray){
        Intent data = new Intent();
        data.putExtra("multyPathArray", multyPathArray);
        setResult(2934,data);
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }

    /**
     * Example: paths a.jpg and b.jpg with album A become ["a.jpg","b.jpg","A"] before the JS
     * lookup; any exception is only logged, and the dialog has already been dismissed.
     */
    public void onSaveFinished(List<String> imagePaths) {
        Log.v("nativePhotoSelectorActivity", "imagePaths : " + imagePaths);
        try {
            imagePaths.add(albumId);
            JSONArray imagePathArray = new JSONArray(imagePaths);
            String mimagePathsStr = imagePathArray.toString();
            String mimagePaths = filterInfo(mimagePathsStr);

            // Create mode passes the JS-derived filter info to filterAllPages.
            if (createMode){
                filterTool.filterAllPages(mimagePaths, this);

            }else {
                // Otherwise albumId is removed again so handleMultyPhotoFilter gets only the saved
                // paths plus pageInfo.
                imagePaths.remove(imagePaths.size() -1);
                filterTool.handleMultyPhotoFilter(pageInfo,imagePaths,this);
            }
        } catch (Exception e) {
            Log.v("nativePhotoSelectorActivity", "error"+e.toString());
        }
    }

    public String filterInfo(String imagePaths) {
        // Sends the JSON path array to the JS global g_funcGetFilterInfosFromJS and returns its
        // string result.
        return JSUtility.callJSGlobalFuncReturnString("g_funcGetFilterInfosFromJS", imagePaths);

    }

    //
    // 裁剪完成后保存图片
    //
    @Override
    public void DidProcessed(final ArrayList<Bitmap> cropedBitmaps, int index) {
        // The swap path is read on the UI thread before the worker starts.
        final String rootPathString = JSUtility.getSwapPath();

        new Thread(new Runnable() {
            public void run() {

                // Writing the bitmaps to disk happens off the UI thread; the dialog stays up until
                // this finishes.
                final List<String> imagePaths = savePhotoTool.getPathsBySavePhotos(cropedBitmaps, rootPathString);
                Log.v("FH5ADActivity_TAG", imagePaths.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissal comes before onSaveFinished, so the dialog is gone even if
                        // filtering fails.
                        progressDialog.dismiss();
                        onSaveFinished(imagePaths);
                    }
                });
            }
        }).start();
    }

    /**
     * 创建位图存储的根路径
     */
    protected String createRootDir(Context context, String bitmapFilePath) {
        String rootPathString = null;

        Context micontext = context.getApplicationContext();
        try {
            // getExternalFilesDir can return null when external storage is unavailable; the
            // resulting exception falls through to the cache directory.
            File target = micontext.getExternalFilesDir(null);
            if (!target.exists()) {
                target.mkdir();
            }
            rootPathString = target.getAbsolutePath();
        } catch (Exception ex) {
            File pFile = micontext.getCacheDir();
            if (pFile != null)
                rootPathString = pFile.getAbsolutePath();
        }

        // Returns null when neither directory could be obtained; otherwise appends the subpath and
        // creates it with any missing parents.
        if (rootPathString != null) {
            rootPathString += "/" + bitmapFilePath;
            File cacheFile = new File(rootPathString);
            cacheFile.mkdirs();
        }

        return rootPathString;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Matches the back key handling: create mode reports exit=true with result 2027 before
            // going back.
            case R.id.back_btn:
                if(createMode)
                {
                    //终止生成新的十宫格
                    Intent data = new Intent();
                    data.putExtra("exit", true);
                    setResult(2027,data);
                }
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
