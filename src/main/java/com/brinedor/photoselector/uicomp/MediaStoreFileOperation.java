/*
 * Adapts a MediaStorePhoto to BasicFileOperation by delegating the uri, id and taken date to it,
 * and decodes the preview bitmap from the thumbnail when one exists.
 */
package com.brinedor.photoselector.uicomp;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.brinedor.comlib.util.ImageResizer;
import com.brinedor.photoselector.MediaStorePhoto;

import java.util.Date;

/**
 * 系统媒体库图片的操作
 */
public class MediaStoreFileOperation extends BasicFileOperation {
	protected MediaStorePhoto mPhoto;

	public MediaStoreFileOperation(MediaStorePhoto photo) {
		mPhoto = photo;
	}

	/***
	 * 图片的uri
	 */
	@Override
	public Uri getPhotoUri() {
		return mPhoto.getDataUri();
	}

	/**
	 * 缩略图uri, 没有缩略图时为图片的uri
	 */
	public Uri getThumbnailUri(Context ctx) {
		// The context is not used; a photo without a thumbnail uri falls back to its full image
		// uri.
		return mPhoto.getThumbnailUri() != null ? mPhoto.getThumbnailUri() : mPhoto.getDataUri();
	}

	@Override
	public String getId() {
		return mPhoto.getMediaStoreId();
	}

	@Override
	public Date getDateTaken() {
		return mPhoto.getTakenDate();
	}

	@Override
	public Bitmap getRepresentingBitmap(Context ctx, int width, int height) {
		// Decoding goes through getThumbnailUri, so a photo without a thumbnail is read from its
		// full image.
		return ImageResizer.decodeSampledBitmapFromUri(ctx, getThumbnailUri(ctx), width, height);
	}
}
