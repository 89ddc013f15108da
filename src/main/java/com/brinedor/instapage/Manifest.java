package com.brinedor.instapage;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.brinedor.instapage.permission.MIPUSH_RECEIVE";
    }
}
