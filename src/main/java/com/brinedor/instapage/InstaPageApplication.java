package com.brinedor.instapage;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.fabric.sdk.android.Fabric;

public class InstaPageApplication extends Application {


    public static final String ApplicationWillEnterForegroundNoti = "ApplicationWillEnterForegroundNoti";
    public static final String ApplicationDidEnterBackgroundNoti = "ApplicationDidEnterBackgroundNoti";

    private static  InstaPageApplication me;
    public final static String FLURRY_ID = "fee";

    public static boolean isLowMemoryDevice = false;
    public static boolean islargeMemoryDevice = false;
    public static boolean isExtra = false;
    public static int memoryVolume = 0;
    public static boolean isActive = true;
    public static boolean m_bKeyRight = true;

    private Bitmap tempBitmap;

    public static Context context;
    @Override
    public void onCreate() {
        super.onCreate();
        try{
            // Assigned first so getInstance and getContext work even if a later step throws; the
            // catch below skips every remaining step.
            me = this;
            context = getApplicationContext();
            Fabric.with(context, new Crashlytics());

            // A new session started within 90000 ms (90 s) of the last one ending continues it
            // rather than counting as a new session.
            FlurryAgent.setContinueSessionMillis(90000);
            FlurryAgent.setReportLocation(false);


            ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // The memory class of this device, approx. Could be used to load appropriately sized bitmaps.
            memoryVolume = am.getMemoryClass();
            // getMemoryClass is in megabytes: 32 or less is low, 64 or more is large, and 48, for
            // example, is neither.
            isLowMemoryDevice = am.getMemoryClass() <= 32;
            islargeMemoryDevice = am.getMemoryClass() >= 64;

            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

            initGlobalSetting();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    public static Context getContext() {
        return context;
    }
    public static InstaPageApplication getInstance() {
        return me;
    }

    public static void initGlobalSetting() {
        // Uses the static context, so this only works after onCreate has set it.
        initImageLoader(context);

    }
    public static void initImageLoader(Context context) {
        // Guarded by isInited, so later calls keep the first configuration.
        if (!ImageLoader.getInstance().isInited()) {
            // This configuration tuning is custom. You can tune every option, you may tune some of them,
            // or you can create default configuration by
            //  ImageLoaderConfiguration.createDefault(this);
            // method.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(3).denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator()).memoryCacheSize(10 * 1024 * 1024)
                    .diskCacheSize(30 * 1024 * 1024)
                    .diskCacheFileCount(1000)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();
            // Initialize ImageLoader with configuration.
            ImageLoader.getInstance().init(config);

        }

    }

    public static void clearImageLoaderCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }


    public boolean isLowMemoryDevice()
    {
        return isLowMemoryDevice;
    }

    public Bitmap getTempBitmap() {
        return tempBitmap;
    }

    public void setTempBitmap(Bitmap tempBitmap) {
        // The previous bitmap is recycled before being replaced, so this object owns the bitmap it
        // holds.
        recycledTempBitmap();
        this.tempBitmap = tempBitmap;
    }

    public void recycledTempBitmap()
    {
        // A bitmap that is already recycled stays referenced; only a live one is recycled and
        // cleared.
        if (tempBitmap!=null&&!tempBitmap.isRecycled()) {
            tempBitmap.recycle();
            tempBitmap = null;
        }
    }
}
