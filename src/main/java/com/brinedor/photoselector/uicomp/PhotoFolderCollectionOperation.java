/*
 * Adapts a PhotoCollection into a collection operation. The name comes from the wrapped
 * collection, and the cover comes from the first child added through addChild, which must be a
 * MediaStoreFileOperation.
 */
package com.brinedor.photoselector.uicomp;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Date;

public class PhotoFolderCollectionOperation extends PhotoCollectionOperation {
	
	private PhotoCollection mCollection ;
	public PhotoFolderCollectionOperation(PhotoCollection collection) {
		super();
		mCollection = collection;
	}
	
	@Override
	public String getCollectionName() {
		return mCollection.getCollectionName();
	}

	@Override
	public String getId() {
		return "";
	}

	@Override
	public Date getDateTaken() {
		// A new Date is created on each call, so the value is the time of that call.
		return new Date();
	}

	@Override
	public Bitmap getPhotoCoverBitmap(Context ctx, int width, int height) {
		// With no children the cover is null, and if the first child is of another type the cast
		// throws ClassCastException.
		return mChildren.size() > 0? ((MediaStoreFileOperation)mChildren.get(0)).getRepresentingBitmap(ctx, width, height): null;
	}

	@Override
	public Uri getPhotoCoverUri(Context ctx) {
		return mChildren.size() > 0? ((MediaStoreFileOperation)mChildren.get(0)).getThumbnailUri(ctx): null;
	}
}
