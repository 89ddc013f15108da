/*
 * Runs popDialog on the shared JSEnvActivity 800 ms later, via a Handler tied to the calling
 * thread's looper.
 */
package com.brinedor.instapage.jscode;

import android.os.Handler;

class DelayedPopDialogRunnable implements Runnable
{
    @Override
    public void run()
    {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                JSEnvActivity.s_instance.popDialog();
            }
        }, 800);
    }
}
