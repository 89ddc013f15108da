package com.calmedex.imagerender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// GL draws nothing under Robolectric: these follow FilterTool's side of the exchange, that every
// request is answered on its Handler (result Bitmap of the source size, or null) while it waits.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageGLSurfaceViewTest {
    private ImageGLSurfaceView view;
    /**
     * The view is 4×4, so a 6×4 result shows the output follows the source, not the view.
     */
    private final Bitmap src = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
    private Object result;
    /**
     * Written by the worker and read by the test thread.
     */
    private volatile boolean done;

    // as FilterTool.IncomingHandler: keeps msg.obj and wakes the waiting thread
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            result = msg.obj;
            // Locks the handler itself, the monitor the worker waits on. notify needs that
            // monitor.
            synchronized (this) {
                notify();
            }
        }
    };

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new ImageGLSurfaceView(activity);
        activity.addContentView(view, new ViewGroup.LayoutParams(4, 4));
    }

    // FilterTool.filterImage: on a worker thread, hold the handler, ask, wait up to 5 s
    private Object filter(final String name) throws Exception {
        // "none" means no answer yet, so a null result means the view answered with no image.
        result = "none";
        done = false;
        final long[] waited = new long[1];
        Thread worker = new Thread() {
            public void run() {
                // The worker holds the handler's monitor before asking. The answer's notify cannot
                // run until wait releases the monitor, so the wake-up is never lost.
                synchronized (handler) {
                    long start = System.currentTimeMillis();
                    // A null name selects the Gaussian path, with a blur of 4.0.
                    if (name == null) {
                        view.fastProcessGaussianImage(src, 4.0f, handler);
                    } else {
                        view.fastProcessImage(src, name, handler);
                    }
                    try {
                        handler.wait(5000L);
                    } catch (InterruptedException e) {
                    }
                    waited[0] = System.currentTimeMillis() - start;
                }
                done = true;
            }
        };
        worker.start();
        // Up to 300 × 20 ms, idling the main looper so handleMessage can run.
        for (int i = 0; i < 300 && !done; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done);
        // Under 4 s of the 5 s wait means the worker was woken by the answer, not by the timeout.
        assertTrue(name + " answered late", waited[0] < 4000);
        return result;
    }

    @Test
    public void everyFilterNameAndGaussianAnswerWithBitmapOfSourceSize() throws Exception {
        String[] names = {"simple", "ABao", "Desaturation", "DreamVision", "Invert", "SceneLowSaturation",
                "Sharpness", "Bloom", "CheapBloom", "ColorLookup", "Erode", "FrostedGlass", "GammaCollection",
                "GaussianBlur", "MotionBlur", "Ripple", "ThemalVision", "SelectiveBlur", "Autumn", "sketch",
                "sketch1", "ExBlend", null};
        for (String name : names) {
            Bitmap out = (Bitmap) filter(name);
            assertNotNull(name, out);
            assertEquals(name, 6, out.getWidth());
            assertEquals(name, 4, out.getHeight());
        }
    }

    @Test
    public void unknownFilterNameEndsTheWaitWithNoImage() throws Exception {
        assertNull(filter("NoSuchFilter"));
        // the GL thread still serves the next request
        assertNotNull(filter("Invert"));
    }
}
