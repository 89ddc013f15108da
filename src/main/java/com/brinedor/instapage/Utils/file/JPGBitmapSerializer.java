package com.brinedor.instapage.Utils.file;

import android.graphics.Bitmap;

/**
 * A Bitmap as a JPEG file.
 */
public class JPGBitmapSerializer extends BitmapSerializer {

	public JPGBitmapSerializer() {
		format = Bitmap.CompressFormat.JPEG;
	}
}
