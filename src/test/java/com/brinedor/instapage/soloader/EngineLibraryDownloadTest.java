package com.brinedor.instapage.soloader;

import static com.brinedor.instapage.EditorTestKit.await;
import static com.brinedor.instapage.EditorTestKit.got;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brinedor.instapage.EditorTestKit;
import com.brinedor.instapage.R;
import com.brinedor.instapage.jscode.JSEnvActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The editor start-up is tested against a downloaded engine library and against one that is
 * missing.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineLibraryDownloadTest {

    /**
     * The download URL is a static field that the tests overwrite; it is kept here so tearDown can
     * restore it for later tests.
     */
    private final String url = TSoFileDownloadHelpr.SOFILE_LIGHTPEN_URL;
    private Application app;
    private File solibs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        solibs = new File(app.getDir("onlineRes", Context.MODE_PRIVATE), "solibs");
        // The editor needs its main script in place before it can start.
        EditorTestKit.writeMainJs(app, EditorTestKit.MAIN_JS);
    }

    @After
    public void tearDown() {
        TSoFileDownloadHelpr.SOFILE_LIGHTPEN_URL = url;
    }

    private JSEnvActivity editor() {
        Intent intent = new Intent(app, JSEnvActivity.class).putExtra("albumId", "7").putExtra("isRecoverData", false);
        return Robolectric.buildActivity(JSEnvActivity.class, intent).setup().get();
    }

    @Test
    public void theEditorDownloadsAndUnzipsTheEngineLibraryThenStarts() throws Exception {
        // The zip holds the one library file, and its text is read back after unzipping.
        TSoFileDownloadHelpr.SOFILE_LIGHTPEN_URL = EditorTestKit.zip("libcocos2dcpp.so.zip", "libcocos2dcpp.so", "\177ELF engine");
        editor();
        await(() -> got().has("init"));

        File so = new File(solibs, "libcocos2dcpp.so");
        assertEquals("\177ELF engine", new String(Files.readAllBytes(so.toPath()), "UTF-8"));
        // The downloaded zip is saved as "libcocos2dcpp.zip" and deleted once it is unpacked.
        assertFalse("the zip is removed", new File(solibs, "libcocos2dcpp.zip").exists());
        assertEquals(so.getPath(), TSoFileDownloadHelpr.getInstance(app).getFilePath("libcocos2dcpp"));
    }

    @Test
    public void withoutTheLibraryTheEditorSaysSoAndCloses() throws Exception {
        // The URL points at a file the server doesn't have, so the download fails.
        TSoFileDownloadHelpr.SOFILE_LIGHTPEN_URL = EditorTestKit.files().url("missing.zip");
        final JSEnvActivity editor = editor();
        await(() -> editor.isFinishing());
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // The editor closes before init and leaves no partial zip behind.
        assertFalse(got().has("init"));
        assertFalse(new File(solibs, "libcocos2dcpp.zip").exists());
    }
}
