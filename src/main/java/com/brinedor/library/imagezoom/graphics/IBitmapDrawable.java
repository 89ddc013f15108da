/*
 * Implementers expose an underlying android Bitmap through getBitmap.
 */
package com.brinedor.library.imagezoom.graphics;

import android.graphics.Bitmap;

public interface IBitmapDrawable {

	Bitmap getBitmap();
}
