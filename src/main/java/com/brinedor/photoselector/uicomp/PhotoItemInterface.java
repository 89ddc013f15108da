/*
 * A photo item with a settable uid, its file, a thumbnail, a full image and a date.
 */
package com.brinedor.photoselector.uicomp;

import android.graphics.Bitmap;

import java.io.File;
import java.util.Date;

public interface PhotoItemInterface {
	String getUid();
	File getFile();
	Bitmap getThumbImage();
	Bitmap getImage();
	Date getDate();
	void setUid(String uid);
}
