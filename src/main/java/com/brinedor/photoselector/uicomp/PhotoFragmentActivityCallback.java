/*
 * Callbacks an implementer supplies: handling a click on an item, the data list to show, an image
 * worker and a pixel size.
 */
package com.brinedor.photoselector.uicomp;

import com.brinedor.comlib.util.ImageResizer;

import java.util.ArrayList;

public interface PhotoFragmentActivityCallback {
    public void operationItemClicked(AbstractFileOperation fileOper);
    public ArrayList<? extends AbstractFileOperation> getDataCollections();
    public ImageResizer getImageWorker();
    public int getDimensionPixelSize();
}
