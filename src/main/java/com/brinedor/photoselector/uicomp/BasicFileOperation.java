/*
 * A single-file operation that adds a photo URI and a bitmap sized by the given width and height.
 */
package com.brinedor.photoselector.uicomp;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public abstract class BasicFileOperation extends AbstractFileOperation{
	public abstract Uri getPhotoUri();
	public abstract Bitmap getRepresentingBitmap(Context ctx, int width, int height);
}
