/*
 * Builds Universal Image Loader options for list images. One placeholder covers loading, empty and
 * failed loads, images are cached in memory and on disk, and bitmaps decode as RGB_565.
 */
package com.brinedor.instapage.Utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ReadOptions {

	public static DisplayImageOptions getListOptions(int placeholderResId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholderResId)
				.showImageForEmptyUri(placeholderResId)
				.showImageOnFail(placeholderResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
