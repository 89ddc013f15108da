/*
 * Decodes each selected image Uri on a background thread, shrinks it so its longest side is at
 * most mMaxPix, and reports to the delegate on the UI thread. The delegate gets StartProcessing
 * before any work, then either ProcessFailed with the index of the first image that couldn't be
 * decoded or DidProcessed with every bitmap in input order. setmDelegate, setMediaItems and, if
 * needed, setMaxPix must be called before execute.
 */
package com.brinedor.instapage.photoselector;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.brinedor.comlib.util.ImageResizer;
import com.brinedor.instapage.InstaPageApplication;

import java.util.ArrayList;

/**
 * 异步裁剪图片: 解码选中的图片, 缩小到最长边不超过maxPix, 在UI线程回调
 */
public class AsynCropImagsTask extends AsyncTask<ArrayList<Uri>, Integer, ArrayList<Bitmap>> {

    private static final String TAG = "AsynCropImagsTask";

    public interface CropImagsDelegate {
        void StartProcessing(int index);

        void ProcessFailed(int index);

        void DidProcessed(ArrayList<Bitmap> croppedBitmaps, int index);
    }

    private CropImagsDelegate mDelegate;
    private ArrayList<Uri> mMediaItems;
    private int mMaxPix = 640;
    /**
     * Written on the background thread and read in onPostExecute; stays -1 unless a decode fails.
     */
    private int mFailedIndex = -1;

    public void setmDelegate(CropImagsDelegate delegate) {
        mDelegate = delegate;
    }

    public void setMediaItems(ArrayList<Uri> mediaItems) {
        mMediaItems = mediaItems;
    }

    public void setMaxPix(int maxPix) {
        mMaxPix = maxPix;
    }

    @Override
    protected void onPreExecute() {
        if (mDelegate != null) {
            mDelegate.StartProcessing(0);
        }
    }

    @Override
    protected ArrayList<Bitmap> doInBackground(ArrayList<Uri>... params) {
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (int i = 0; i < mMediaItems.size(); i++) {
            Bitmap bitmap = ImageResizer.decodeSampledBitmapFromUri(InstaPageApplication.getContext(),
                    mMediaItems.get(i), mMaxPix, mMaxPix);
            if (bitmap == null) {
                Log.e(TAG, mMediaItems.get(i) + " is not decoded!");
                mFailedIndex = i;
                // The first undecodable image ends the whole batch; null tells onPostExecute to
                // report failure.
                return null;
            }

            // 最长边不超过mMaxPix
            int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // Decoding with a sample size can still leave the image bigger than asked, so it is
            // scaled again. Example with mMaxPix 640: 1280x960 becomes 1280*640/1280 by
            // 960*640/1280, i.e. 640x480; integer division rounds down.
            if (max > mMaxPix) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * mMaxPix / max,
                        bitmap.getHeight() * mMaxPix / max, true);
                // The original is recycled only after the scaled copy exists.
                bitmap.recycle();
                bitmap = scaled;
            }
            bitmaps.add(bitmap);
        }
        return bitmaps;
    }

    @Override
    protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
        if (mDelegate == null) {
            return;
        }
        if (bitmaps == null) {
            mDelegate.ProcessFailed(mFailedIndex);
        } else {
            // The index passed is the last position, e.g. 2 for three bitmaps.
            mDelegate.DidProcessed(bitmaps, bitmaps.size() - 1);
        }
    }
}
