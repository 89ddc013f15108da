package com.brinedor.instapage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.fabric.sdk.android.Fabric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstaPageApplicationTest {

	/**
	 * Robolectric builds the application named in the manifest and runs its onCreate before the
	 * test, so everything asserted here was set up by that start alone.
	 */
	@Test
	public void startsFromManifest() {
		InstaPageApplication app = (InstaPageApplication) RuntimeEnvironment.getApplication();
		assertSame(app, InstaPageApplication.getInstance());
		assertSame(app, InstaPageApplication.getContext());
		assertTrue(ImageLoader.getInstance().isInited());
		assertNotNull(Fabric.getKit(Crashlytics.class));
		assertEquals(90000, FlurryAgent.getContinueSessionMillis());
		assertFalse(FlurryAgent.isReportLocation());
		assertEquals("true", System.getProperty("java.util.Arrays.useLegacyMergeSort"));
	}

	@Test
	public void memoryFlagsFollowTheMemoryClass() {
		InstaPageApplication app = (InstaPageApplication) RuntimeEnvironment.getApplication();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// Each row is {memory class in MB, expect low-memory, expect large-memory}: 32 is low, 48
		// is neither, 64 is large.
		int[][] cases = { { 32, 1, 0 }, { 48, 0, 0 }, { 64, 0, 1 } };
		for (int[] c : cases) {
			shadowOf(am).setMemoryClass(c[0]);
			// onCreate runs again so the new memory class is read. memoryVolume and
			// islargeMemoryDevice are static, so each pass overwrites the last pass's values.
			app.onCreate();
			assertEquals(c[0], InstaPageApplication.memoryVolume);
			assertEquals(c[1] == 1, app.isLowMemoryDevice());
			assertEquals(c[2] == 1, InstaPageApplication.islargeMemoryDevice);
		}
	}
}
