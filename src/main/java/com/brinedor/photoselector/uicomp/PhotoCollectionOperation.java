/*
 * A collection operation that holds child operations in insertion order, while subclasses supply
 * its cover URI, name and cover bitmap.
 */
package com.brinedor.photoselector.uicomp;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;

public abstract class PhotoCollectionOperation extends AbstractFileOperation {
	protected ArrayList<AbstractFileOperation> mChildren =  new ArrayList<AbstractFileOperation>(5);

	public abstract Uri getPhotoCoverUri(Context ctx);
	public abstract String getCollectionName();
	public abstract Bitmap getPhotoCoverBitmap(Context ctx, int width, int height);
	
	/**
	 * Returns the live list rather than a copy, and the wildcard type keeps callers from adding to
	 * it.
	 */
	public final ArrayList<? extends AbstractFileOperation> getChildrenOperations(){
		return mChildren;
	}
	
	public void addChild(AbstractFileOperation fileOper){
		mChildren.add(fileOper);
	}
}
