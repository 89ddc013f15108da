package com.brinedor.instapage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;

import com.flurry.android.FlurryAgent;

import java.util.List;

public class FullscreenActivity extends FragmentActivity
{
    private static final String TAG = "FullscreenActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏


    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);

        // Checked before super.onStop. The background broadcast goes out only when no process of
        // this package is foreground, so moving between this app's screens sends nothing.
        if (!isAppOnForeground())
        {
            InstaPageApplication.isActive = false;
            Log.v(TAG, "FullscreenActivity App 进入后台");
            Intent intent = new Intent();
            intent.setAction(InstaPageApplication.ApplicationDidEnterBackgroundNoti);
            sendBroadcast(intent);
        }

        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // isActive is a static shared by every screen, so the foreground broadcast fires once per
        // return from background, not on each resume.
        if (!InstaPageApplication.isActive)
        {
            InstaPageApplication.isActive = true;
            Log.v(TAG, "FullscreenActivityApp 进入前台");
            Intent intent = new Intent();
            intent.setAction(InstaPageApplication.ApplicationWillEnterForegroundNoti);
            sendBroadcast(intent);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * True only when the process named exactly as the package is at IMPORTANCE_FOREGROUND; other
     * processes of the app don't count, and a null process list yields false.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager)getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        boolean isActivityFound = false;

        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager
                .getRunningAppProcesses();
        if (runningProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : runningProcesses) {
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isActivityFound = true;
                    break;
                }
            }
        }

        return isActivityFound;
    }
}
