/*
 * Static bitmap helpers: decode a Uri with a cap on its longer side, fit one rect inside another
 * keeping proportions, and write a bitmap to a file.
 */
package com.brinedor.instapage.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TBitmapUtility {

	/**
	 * Decodes the image at uri, scaled down so that its longer side is at most maxSide.
	 */
	public static Bitmap getBitmap(Context context, Uri uri, int maxSide) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			int side = Math.max(options.outWidth, options.outHeight);
			options.inSampleSize = 1;
			// Picks the largest power of two that keeps the longer side at or above maxSide. Side
			// 4000 with maxSide 1080 gives 2, because 4000 / 4 = 1000 is already below 1080.
			while (side / (options.inSampleSize * 2) >= maxSide) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (bitmap == null) {
				return null;
			}

			// The sampled decode can still exceed maxSide, for example 2000 against 1080, so an
			// exact scale follows. 2000x1500 becomes 1080x810 through integer division, and
			// Math.max keeps each side at least 1 pixel.
			side = Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (side > maxSide) {
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
						Math.max(1, bitmap.getWidth() * maxSide / side),
						Math.max(1, bitmap.getHeight() * maxSide / side), true);
				// The source is recycled only when createScaledBitmap returned a new bitmap.
				if (scaled != bitmap) {
					bitmap.recycle();
				}
				bitmap = scaled;
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The largest rect with the proportions of source that fits in target, centered in it.
	 */
	public static Rect maxRectForRect(Rect target, Rect source) {
		// The smaller ratio makes both sides fit. A 400x400 source in a 1000x500 target gives
		// min(2.5, 1.25) = 1.25, so 500x500, placed at left 250 and top 0.
		float scale = Math.min((float) target.width() / source.width(), (float) target.height() / source.height());
		int width = Math.round(source.width() * scale);
		int height = Math.round(source.height() * scale);
		int left = target.left + (target.width() - width) / 2;
		int top = target.top + (target.height() - height) / 2;
		return new Rect(left, top, left + width, top + height);
	}

	/**
	 * Writes the bitmap to path; returns path, or null when it could not be written.
	 */
	public static String saveBitmapToFile(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// A false from compress and any IOException, including an uncreatable file, both give
			// null. The stream is closed in finally either way.
			return bitmap.compress(format, quality, out) ? path : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
