package com.brinedor.instapage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.brinedor.instapage.Utils.TBitmapUtility;
import com.brinedor.instapage.view.ClipImageLayout;
import com.brinedor.instapage.view.CommendHeadView;

import java.io.ByteArrayOutputStream;

/**
 * 裁剪相片Activity
 */
public class CropPhotoActivity extends Activity {
    public static final int CROP_WIDTH = 360;

    private Uri uri;
    private ClipImageLayout mClipImageLayout;
    private CommendHeadView actionBar;
    Drawable drawable;
    Bitmap bitmap;

    private CommendHeadView.HeadCallListener actionBarListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        Intent it = getIntent();

        bitmap = null;
        if (it != null) {
            if (it.getData() != null) {
                uri = it.getData();
                // Only an Intent carrying a data Uri loads a bitmap; otherwise bitmap stays null.
                bitmap = TBitmapUtility.getBitmap(this, uri, CROP_WIDTH);
            }
        }

        try {
            drawable = new BitmapDrawable(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        mClipImageLayout.setDrawable(drawable);

        actionBar = (CommendHeadView) findViewById(R.id.action_bar);

        //set btn img
        actionBar.setShowBtn(CommendHeadView.LEFT, CommendHeadView.CENTER, CommendHeadView.RIGHT);

        actionBar.setHeadCenterText(getResources().getText(R.string.clip).toString());
        actionBar.setHeadRightText(getResources().getText(R.string.complete).toString());

        actionBar.setListener(initActionBarListener());
    }

    //ActionBar的按钮监听
    public CommendHeadView.HeadCallListener initActionBarListener() {
        if (actionBarListener == null) {
            // Built once and cached, so repeated calls hand the head view the same listener.
            actionBarListener = new CommendHeadView.HeadCallListener() {
                @Override
                public void backCallListener() {
                    // Back leaves without setResult, so the caller receives RESULT_CANCELED.
                    finish();
                    overridePendingTransition(R.anim.hold, R.anim.push_right_out);
                }

                @Override
                public void centerCallListener() {
                }

                @Override
                public void nextCallListener() {
                    Bitmap bitmap = mClipImageLayout.clip();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality 20 on JPEG's 0–100 scale; the bytes travel in the result Intent,
                    // whose extras are bound by the binder transaction size limit.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
                    byte[] datas = baos.toByteArray();

                    Intent intent = new Intent();
                    // The caller reads the cropped JPEG bytes from the "bitmap" extra under result
                    // code UserInfoActivity.RESULT_CROP_PHOTO.
                    intent.putExtra("bitmap", datas);
                    setResult(UserInfoActivity.RESULT_CROP_PHOTO, intent);
                    finish();
                    // Called after finish so this closing animation replaces the default one.
                    overridePendingTransition(R.anim.hold, R.anim.push_right_out);

                }
            };
        }


        return actionBarListener;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the source bitmap loaded in onCreate; the drawable wrapping it must not be drawn
        // after this.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
