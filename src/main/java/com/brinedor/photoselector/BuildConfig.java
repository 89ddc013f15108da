package com.brinedor.photoselector;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
