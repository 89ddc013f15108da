package com.brinedor.instapage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.brinedor.instapage.server.InstaPageServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the server stand-in with a few published albums, then the app launched from its manifest
 * under Robolectric; the main screen is saved to target/main-screen.png.
 * Run with: mvn -B test -Dtest=InstaPageStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstaPageStart {

    @Test
    public void start() throws Exception {
        // The server must start before anything reads Constants, or NetTestServer.get throws.
        InstaPageServer server = NetTestServer.get();
        String[] ann = NetTestServer.user("Ann");
        String[] bob = NetTestServer.user("Bob");
        // Three public posts for each of two authors, so the main screen has albums to show.
        for (int i = 1; i <= 3; i++) {
            NetTestServer.post(ann[1], "Ann's trip " + i, true);
            NetTestServer.post(bob[1], "Bob's garden " + i, true);
        }

        Context app = RuntimeEnvironment.getApplication();
        // The activity is taken from the launcher intent rather than named, so the shot shows
        // whatever the manifest declares as the start screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // About two seconds of real time. Server answers come on other threads and post back to
        // the main looper, which only runs when idled.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        // Setup has laid out the decor view, so its size is the screen size. NATIVE graphics mode
        // makes draw produce real pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        FileOutputStream out = new FileOutputStream("target/main-screen.png");
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("InstaPage started on " + server.baseUrl() + "; main screen saved to target/main-screen.png");
    }
}
