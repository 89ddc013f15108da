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
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsCodeUpdateTest {

    private final List<String> got = new ArrayList<String>();

    @After
    public void tearDown() {
        NetTestServer.get().setJsConfig(null);
    }

    private void await(int n) throws Exception {
        for (int i = 0; i < 300 && got.size() < n; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, got.size());
    }

    @Test
    public void theJsCodeUpdateReplacesTheJsFolder() throws Exception {
        InstaPageServer server = NetTestServer.get();
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getFilesDir(), "JS/picStory");
        root.mkdirs();
        Files.write(new File(root, "main.js").toPath(), "var version = 117;".getBytes("UTF-8"));

        File folder = Files.createTempDirectory("jszip").toFile();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "js-1.20.zip")));
        zip.putNextEntry(new ZipEntry("main.js"));
        zip.write("var version = 120;".getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("src/editor.js"));
        zip.write("var editor = {};".getBytes("UTF-8"));
        zip.close();
        InstaPageServer files = InstaPageServer.start(folder);
        server.setJsConfig(new JSONObject().put("jsVersion", "1.20").put("zipUrl", files.url("js-1.20.zip"))
                .put("workshow", "").toString());

        JsCodeManager.getInstance().requestOnlineJsEngineConfig(new JsCodeManager.uploadJSCodeListener() {
            @Override
            public void initQuestFinished() {
                got.add(JsCodeManager.getInstance().getServerJsEngineVersion());
            }
        });
        await(1);
        assertEquals("1.20", got.get(0));

        String zipDir = new JSCodeFileCache(app, "JSCodeTemp").getRootDir();
        TJSCodeDownloadManager.instance().downloadJSZipFile(root.getPath(), zipDir, new TJSCodeDownloadManager.TJSCodeDownloadManagerLisener() {
            public void downloadStart() {
            }

            public void downloadProgress() {
            }

            public void downloadFinished() {
                got.add("finished");
            }

            public void downloadFailed() {
                got.add("failed");
            }
        });
        await(2);
        files.stop();

        assertEquals("finished", got.get(1));
        assertEquals("var version = 120;", new String(Files.readAllBytes(new File(root, "main.js").toPath()), "UTF-8"));
        assertTrue(new File(root, "src/editor.js").isFile());
        assertFalse("the zip is removed", new File(zipDir, "1.20.zip").exists());
    }
}
