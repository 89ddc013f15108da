/*
 * Maps a tag string to a PhotoFragmentActivityCallback for the caller.
 */
package com.brinedor.photoselector.uicomp;

public interface FragmentGetActivityCallback {
    PhotoFragmentActivityCallback getActivityCallback(String tag) ;
}
