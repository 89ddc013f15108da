/*
 * Loads Uri images as down-sampled bitmaps on the AsyncTask thread pool and sets them on
 * ImageViews. loadImage tags the view with its data, and the result is applied only if the tag
 * still matches. The decode runs in two passes: the first reads only the image bounds, and
 * calculateInSampleSize turns them into a power-of-two sample size for the second pass.
 */
package com.brinedor.comlib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Thumbnail worker: decodes images (content or file Uris) down-sampled to the
 * requested size off the UI thread and sets them on ImageViews
 */
public class ImageResizer {
    private static final String TAG = "ImageResizer";

    protected int mImageWidth;
    protected int mImageHeight;
    private Context mContext;

    public ImageResizer(Context context, int imageSize) {
        // The application context is kept so the worker does not hold on to an Activity.
        mContext = context.getApplicationContext();
        setImageSize(imageSize);
    }

    /**
     * Width and height are both set to size, so the target is always square.
     */
    public void setImageSize(int size) {
        mImageWidth = size;
        mImageHeight = size;
    }

    /**
     * Loads the image of data (an Uri) into imageView
     */
    public void loadImage(final Object data, final ImageView imageView) {
        if (data == null || imageView == null) {
            return;
        }
        // The tag marks which data this view currently wants. If the view is reused before the
        // task ends, the late result fails the tag check and is dropped. Clearing the drawable
        // hides the previous image meanwhile.
        imageView.setTag(data);
        imageView.setImageDrawable(null);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return processBitmap(data);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (result != null && data.equals(imageView.getTag())) {
                    imageView.setImageBitmap(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected Bitmap processBitmap(Object data) {
        // data must be a Uri.
        return decodeSampledBitmapFromUri(mContext, (Uri) data, mImageWidth, mImageHeight);
    }

    /**
     * Decodes the image at uri, sampled down to about reqWidth x reqHeight
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri, int reqWidth, int reqHeight) {
        InputStream in = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass fills only outWidth and outHeight. The stream is then used up, so
            // the second pass opens it again.
            options.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            Log.e(TAG, "decode " + uri + " error: " + e.toString());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Doubles the sample size while both halved sides still reach the request. For example,
        // 4000x3000 with a request of 500x500 gives 2, then 4, then stops because 375 < 500, so
        // the decode is about 1000x750. An image already within the request keeps 1.
        if (height > reqHeight || width > reqWidth) {
            while ((height / (inSampleSize * 2)) >= reqHeight && (width / (inSampleSize * 2)) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
