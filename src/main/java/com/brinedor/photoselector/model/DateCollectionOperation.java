/*
 * Models a photo collection keyed by a date. The constructor's date is kept and returned as the
 * collection's date taken, while its cover, name and id are not built from any state.
 */
package com.brinedor.photoselector.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.brinedor.photoselector.uicomp.PhotoCollectionOperation;

import java.util.Date;

public class DateCollectionOperation extends PhotoCollectionOperation {

	/**
	 * Set only by the constructor.
	 */
	private Date startDate;
	public DateCollectionOperation(Date keyDate) {
		startDate = keyDate;
	}
	
	@Override
	public Uri getPhotoCoverUri(Context ctx) {
		return null;
	}
	@Override
	public String getCollectionName() {
		return null;
	}
	@Override
	public String getId() {
		return null;
	}

	@Override
	public Date getDateTaken() {
		return startDate;
	}

	@Override
	public Bitmap getPhotoCoverBitmap(Context ctx, int width, int height) {
		return null;
	}
}
