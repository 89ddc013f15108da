package com.brinedor.instapage.jscode;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.Manifest;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.file.FileUtil;
import com.brinedor.instapage.common.SharedPreferencesUitl;
import com.brinedor.instapage.music.MusicListActivity;
import com.brinedor.instapage.photoselector.NativePhotoSelectorActivity;
import com.brinedor.instapage.photoselector.SinglePhotoSelectorActivity;
import com.brinedor.instapage.soloader.TSoFileDownloadHelpr;
import com.brinedor.instapage.template.TemplateListActivity;
import com.brinedor.instapage.view.CustomStyleDialog;
import com.brinedor.instapage.view.KeyBoardDialog;
import com.brinedor.instapage.view.ProgressHUD;

import org.cocos2dx.javascript.JSUtility;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 相册编辑器 (cocos2d-x JS引擎)
 * JS 通过 jsb.reflection.callStaticMethod 调用下面的静态方法
 */
public class JSEnvActivity extends Cocos2dxActivity {

    public static final String TAG = "JSEnvActivity";
    /**
     * Set in onCreate. The static methods called from JS and the keyboard listener all go through
     * it, so they act on the most recently created editor and need one to exist.
     */
    public static JSEnvActivity s_instance = null;

    private static final int REQUEST_PHOTO = 101;
    private static final int REQUEST_SINGLE_PHOTO = 102;
    private static final int REQUEST_TEMPLATE = 103;
    private static final int REQUEST_MUSIC = 104;

    KeyBoardDialog.Builder builder;
    KeyBoardDialog dialog;
    int labelId;
    int pageId;

    private ProgressHUD loadingView;
    private JSONObject albumInfo;
    private JSONObject recoverData;
    private String shareTitle;
    private boolean isEditAgain;

    /**
     * This listener uses the fields of s_instance rather than those of the activity that created
     * it.
     */
    KeyBoardDialog.EditorTextListener listener = new KeyBoardDialog.EditorTextListener() {

        @Override
        public void dismissCurrentDialog() {
            if (s_instance.dialog != null && s_instance.dialog.isShowing()) {
                s_instance.dialog.cancel();
                s_instance.dialog.dismiss();
            }
        }

        @Override
        public void closeKeyBoardCall() {
            // The text is read before the dialog is dismissed. JS receives it together with the
            // label and page that opened the keyboard.
            String text = s_instance.builder.getEditText().getText().toString();
            hideKeyBoard(s_instance.builder.getEditText());
            s_instance.dialog.dismiss();
            try {
                JSONObject object = new JSONObject();
                object.put("text", text);
                object.put("labelId", s_instance.labelId);
                object.put("pageId", s_instance.pageId);
                s_instance.callJSGlobalFuncWithJson("g_funcKeyBoardCallback", object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_instance = this;

        // 编辑的相册信息, 交给JS
        Intent intent = getIntent();
        albumInfo = new JSONObject();
        try {
            albumInfo.put("albumName", intent.getStringExtra("albumName"));
            albumInfo.put("albumId", intent.getStringExtra("albumId"));
            albumInfo.put("albumType", intent.getStringExtra("albumType"));
            albumInfo.put("shareTitle", intent.getStringExtra("shareTitle"));
            albumInfo.put("isPublic", intent.getStringExtra("isPublic"));
            albumInfo.put("musicId", intent.getStringExtra("musicId"));
            albumInfo.put("musicName", intent.getStringExtra("musicName"));
            albumInfo.put("isMusicNative", intent.getStringExtra("isMusicNative"));
            albumInfo.put("musicUrl", intent.getStringExtra("musicUrl"));
            albumInfo.put("contentid", intent.getStringExtra("contentid"));
            albumInfo.put("configs", intent.getStringExtra("configs"));
            // Missing booleans default to false. An absent string extra leaves its key out of the
            // JSON, since put with null removes the key.
            albumInfo.put("isRecoverData", intent.getBooleanExtra("isRecoverData", false));
            albumInfo.put("isEditAgain", intent.getBooleanExtra("isEditAgain", false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        shareTitle = intent.getStringExtra("shareTitle");
        isEditAgain = intent.getBooleanExtra("isEditAgain", false);

        // 恢复数据: 未保存退出后, AlbumFragment 用它重新打开这个相册
        recoverData = new JSONObject();
        try {
            recoverData.put("albumName", intent.getStringExtra("albumName"));
            recoverData.put("albumId", intent.getStringExtra("albumId"));
            recoverData.put("layerType", intent.getStringExtra("albumType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The recover data is saved at once with the intent's music, so leaving without publishing
        // can still reopen the album with it.
        saveRecoverData(intent.getStringExtra("musicId"), intent.getStringExtra("musicName"),
                intent.getStringExtra("isMusicNative"), intent.getStringExtra("musicUrl"));

        // 新建相册: 清除上次未保存的数据
        if (!intent.getBooleanExtra("isRecoverData", false)) {
            FileUtil.DeleteFolder(getSwapPath());
        }

        // 引擎库没有时先下载
        TSoFileDownloadHelpr soHelpr = TSoFileDownloadHelpr.getInstance(this);
        // The editor starts only once the engine library is present. A failed download shows a
        // toast and closes the screen.
        if (soHelpr.isSoFileDownload(TSoFileDownloadHelpr.SOFILE_LIGHTPEN)) {
            startEditor();
        } else {
            soHelpr.setSoFileZipDownloadLisener(new TSoFileDownloadHelpr.TSoFileZipDownloadLisener() {
                @Override
                public void downloadFinifshed(String soFilePath) {
                    Log.v(TAG, TAG + " engine library ready: " + soFilePath);
                    startEditor();
                }

                @Override
                public void downloadFailed() {
                    Toast.makeText(JSEnvActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            soHelpr.downloadLightPenSoFile(true);
        }
    }

    private void startEditor() {
        // The whole albumInfo goes to g_funcInitEditor as one JSON string.
        callJSGlobalFuncWithJson("g_funcInitEditor", albumInfo.toString());
    }

    @Override
    protected void onDestroy() {
        hideLoadingView();
        super.onDestroy();
    }

    private String getSwapPath() {
        return getFilesDir() + File.separator + "swap";
    }

    public void callJSGlobalFuncWithJson(final String funcName, final String json) {
        // JS global functions are always called on the GL thread.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JSUtility.callJSGlobalFuncWithJson(funcName, json);
            }
        });
    }

    public void showLoadingView(String message) {
        // Only one loading view is shown at a time. A second call while it is showing keeps the
        // first message.
        if (loadingView == null || !loadingView.isShowing()) {
            loadingView = ProgressHUD.show(this, message, true, false, null);
        }
    }

    public void hideLoadingView() {
        if (loadingView != null && loadingView.isShowing()) {
            loadingView.dismiss();
        }
        // The field is cleared even when the view is not showing, so the next show creates a fresh
        // view.
        loadingView = null;
    }

    public static void showKeyBoard(View view) {
        if (view != null && view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) s_instance
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyBoard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) s_instance
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // 退出编辑
    public void popDialog() {
        CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(R.string.exit_edit_message);
        builder.setMessageGravity(Gravity.CENTER);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // OK leaves the swap folder in place, unlike publish and the exit result in
                // onActivityResult.
                finish();
                overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
            }
        });
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomStyleDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An activity that returns no data, for example a cancelled picker, is ignored.
        if (data == null) {
            return;
        }
        // Results are told apart by resultCode. Only RESULT_OK also checks requestCode, and only
        // the single photo selector is handled there.
        switch (resultCode) {
            case 2945:
                callJSGlobalFuncWithJson("g_funcAllPhotosCallback", data.getStringExtra("allPathArray"));
                break;
            case 2934:
                callJSGlobalFuncWithJson("g_funcMultyPhotosCallback", data.getStringExtra("multyPathArray"));
                break;
            case 2027:
                // 终止生成新的相册
                if (data.getBooleanExtra("exit", false)) {
                    FileUtil.DeleteFolder(getSwapPath());
                    finish();
                }
                break;
            case 2931:
                callJSGlobalFuncWithJson("g_funcTemplateCallback", data.getStringExtra("templateModel"));
                break;
            case 2930:
                callJSGlobalFuncWithJson("g_funcSwitchTemplateCallback", data.getStringExtra("switchTemplatePathArray"));
                break;
            case 2028:
                callJSGlobalFuncWithJson("g_funcMusicCallback", data.getStringExtra("selectedMusic"));
                try {
                    JSONObject music = new JSONObject(data.getStringExtra("selectedMusic"));
                    // 选中的音乐都在服务器上 (本地音乐先上传)
                    saveRecoverData(music.optString("mid"), music.optString("musicName"), "0", music.optString("musicUrl"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case RESULT_OK:
                if (requestCode == REQUEST_SINGLE_PHOTO) {
                    callJSGlobalFuncWithJson("g_funcSinglePhotoCallback", data.getStringExtra("singlePathArray"));
                }
                break;
        }
    }

    private void startPicker(Intent intent, int requestCode) {
        // Every picker opens with the same slide-in from the right.
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
    }

    // publish: 发布完成, 回到首页分享
    private void publish(String info) {
        JSONObject object;
        try {
            // Invalid JSON from JS ends publish without a broadcast. The editor stays open and the
            // swap folder is kept.
            object = new JSONObject(info);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Bitmap defaultBitmap = null;
        String thumbPath = JSONUtils.getString(object, "thumbPath", "");
        // An empty thumbPath sends a null bitmap. decodeFile also gives null when the file cannot
        // be decoded.
        if (thumbPath.length() > 0) {
            defaultBitmap = BitmapFactory.decodeFile(thumbPath);
        }
        Intent intent = new Intent("NOTICE_HOME_EXIT");
        intent.putExtra("iconUrl", JSONUtils.getString(object, "thumbImg", ""));
        intent.putExtra("url", JSONUtils.getString(object, "url", ""));
        // The title falls back to the shareTitle this screen was opened with.
        intent.putExtra("title", JSONUtils.getString(object, "title", shareTitle));
        intent.putExtra("contentid", JSONUtils.getString(object, "contentid", ""));
        intent.putExtra("isEditAgain", isEditAgain);
        intent.putExtra("defaultBitmap", defaultBitmap);
        // Only receivers holding this permission get the broadcast.
        sendBroadcast(intent, Manifest.permission.MIPUSH_RECEIVE);

        // 已保存到服务器, 不再需要恢复
        FileUtil.DeleteFolder(getSwapPath());
        finish();
    }

    // 保存恢复数据: {albumName, albumId, layerType, music:{musicId, fileName, isNative, musicUrl}}
    private void saveRecoverData(String musicId, String fileName, String isNative, String musicUrl) {
        try {
            JSONObject music = new JSONObject();
            // Nulls become "" so all four keys always appear. A put with null would drop the key.
            music.put("musicId", musicId != null ? musicId : "");
            music.put("fileName", fileName != null ? fileName : "");
            music.put("isNative", isNative != null ? isNative : "");
            music.put("musicUrl", musicUrl != null ? musicUrl : "");
            recoverData.put("music", music);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This replaces the earlier saved value, so only the latest album's recover data is kept.
        SharedPreferencesUitl.setUserDefaultString("savedRecoverData", recoverData.toString());
    }

    /*******JS调用-------start*******/

    public static void getRequest(String url, int tag) {
        // Called from the JS side, so the work is posted to the UI thread.
        s_instance.runOnUiThread(new GetRequestRunnable(url, tag));
    }

    public static void uploadFiles(String url, String paths, String params) {
        // Both runnables go to the UI queue in this order, so the loading view shows before the
        // upload starts.
        s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_instance.showLoadingView("Uploading");
            }
        });
        s_instance.runOnUiThread(new UploadFilesRunnable(url, paths, params));
    }

    public static void showTextKeyBoard(String text, int limitedCharNum, int labelId, int pageId) {
        s_instance.runOnUiThread(new ShowKeyBoardRunnable(text, limitedCharNum, labelId, pageId));
    }

    public static void popDialogDelayed() {
        s_instance.runOnUiThread(new DelayedPopDialogRunnable());
    }

    public static void openPhotoSelector(final int imageCount, final String albumId, final String pageInfo, final boolean createMode) {
        s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(s_instance, NativePhotoSelectorActivity.class);
                intent.putExtra(NativePhotoSelectorActivity.SelectedComposeInfoImageCount, imageCount);
                intent.putExtra("albumId", albumId);
                intent.putExtra("pageInfo", pageInfo);
                intent.putExtra("createMode", createMode);
                s_instance.startPicker(intent, REQUEST_PHOTO);
            }
        });
    }

    public static void openSinglePhotoSelector(final String filterInfo) {
        s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(s_instance, SinglePhotoSelectorActivity.class);
                intent.putExtra("filterInfo", filterInfo);
                s_instance.startPicker(intent, REQUEST_SINGLE_PHOTO);
            }
        });
    }

    public static void openTemplateList(final String albumId, final String selectType, final String photoInfo, final int imageCount) {
        s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(s_instance, TemplateListActivity.class);
                intent.putExtra("albumId", albumId);
                intent.putExtra("selectType", selectType);
                intent.putExtra("photoInfo", photoInfo);
                intent.putExtra("imageCount", imageCount);
                s_instance.startPicker(intent, REQUEST_TEMPLATE);
            }
        });
    }

    public static void openMusicList() {
        s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_instance.startPicker(new Intent(s_instance, MusicListActivity.class), REQUEST_MUSIC);
            }
        });
    }

    public static void publishAlbum(final String info) {
        s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_instance.publish(info);
            }
        });
    }
}
