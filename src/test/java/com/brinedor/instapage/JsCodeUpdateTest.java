package com.brinedor.instapage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brinedor.instapage.jscode.JsCodeManager;
import com.brinedor.instapage.server.InstaPageServer;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsCodeUpdateTest {

    @After
    public void tearDown() {
        // The server is shared by every test in the sandbox, so the config is cleared for the
        // tests that follow.
        NetTestServer.get().setJsConfig(null);
    }

    @Test
    public void theJsCodeUpdateReplacesTheJsFolderAndKeepsTheNewVersion() throws Exception {
        InstaPageServer server = NetTestServer.get();
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getFilesDir(), "JS/picStory");
        root.mkdirs();
        // An older version is already in the JS folder, so the test shows that it is overwritten,
        // not written fresh.
        Files.write(new File(root, "main.js").toPath(), "var version = 117;".getBytes("UTF-8"));

        // The zip holds a nested path, src/editor.js, which checks that subfolders are created on
        // unpacking.
        String zipUrl = EditorTestKit.zip("js-1.20.zip", "main.js", "var version = 120;", "src/editor.js", "var editor = {};");
        server.setJsConfig(new JSONObject().put("jsVersion", "1.20").put("zipUrl", zipUrl)
                .put("workshow", "").toString());

        Robolectric.buildActivity(MainActivity.class).setup(); // it asks for the JS config when it starts
        // Polls up to 300 × 20 ms, about six seconds, and stops as soon as the local version reads
        // 1.20.
        for (int i = 0; i < 300 && !"1.20".equals(JsCodeManager.getInstance().getlocalJsEngineVersion()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("the new version is kept", "1.20", JsCodeManager.getInstance().getlocalJsEngineVersion());
        assertEquals("var version = 120;", new String(Files.readAllBytes(new File(root, "main.js").toPath()), "UTF-8"));
        assertTrue(new File(root, "src/editor.js").isFile());
        // The downloaded zip is named after the version and kept in the JSCodeTemp cache. It must
        // be gone once unpacked.
        assertFalse("the zip is removed", new File(new JSCodeFileCache(app, "JSCodeTemp").getRootDir(), "1.20.zip").exists());
    }
}
