package com.brinedor.instapage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brinedor.instapage.server.InstaPageServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/** Files for the editor's tests: a server stand-in serving a folder, the JS entry script, zips, the engine library. */
public class EditorTestKit {

    /** The entry script: every JS callback the editor calls is recorded in got[name]. */
    public static final String MAIN_JS = "var E = 'com/brinedor/instapage/jscode/JSEnvActivity';\n"
            + "var got = {};\n"
            + "function rec(n) { return function (a) { (got[n] = got[n] || []).push(a); }; }\n"
            + "var g_funcInitEditor = rec('init'), g_funcRequestCallback = rec('request'), g_funcKeyBoardCallback = rec('text'),\n"
            + "  g_funcAllPhotosCallback = rec('photos'), g_funcMultyPhotosCallback = rec('pagePhotos'),\n"
            + "  g_funcSinglePhotoCallback = rec('photo'), g_funcTemplateCallback = rec('template'),\n"
            + "  g_funcSwitchTemplateCallback = rec('switchTemplate'), g_funcMusicCallback = rec('music');\n";

    /**
     * Shared by every test in the JVM and created on first use.
     */
    private static InstaPageServer files;
    private static File folder;

    /** A server stand-in serving the test's files under /files/. */
    public static synchronized InstaPageServer files() throws Exception {
        // synchronized so that concurrent callers start only one server and temp folder.
        if (files == null) {
            folder = Files.createTempDirectory("editor-files").toFile();
            files = InstaPageServer.start(folder);
        }
        return files;
    }

    /** Writes a zip of name/content pairs to the served folder and returns its URL. */
    public static String zip(String zipName, String... entries) throws Exception {
        // Called first so that folder and files are set.
        files();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(folder, zipName)));
        // entries alternates name and content. An odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < entries.length; i += 2) {
            out.putNextEntry(new ZipEntry(entries[i]));
            out.write(entries[i + 1].getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        return files.url(zipName);
    }

    /** Writes a file to the served folder and returns its URL. */
    public static String file(String name, String content) throws Exception {
        files();
        Files.write(new File(folder, name).toPath(), content.getBytes("UTF-8"));
        return files.url(name);
    }

    public static void writeMainJs(Context context, String script) throws Exception {
        File root = new File(context.getFilesDir(), "JS/picStory");
        root.mkdirs();
        File main = new File(root, "main.js");
        // Overwrites any earlier main.js, so each test runs the script it passes in.
        FileOutputStream out = new FileOutputStream(main);
        out.write(script.getBytes("UTF-8"));
        out.close();
    }

    /** The engine library is already there, as after its first download. */
    public static void placeEngineLibrary(Context context) throws Exception {
        File dir = new File(context.getDir("onlineRes", Context.MODE_PRIVATE), "solibs");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "libcocos2dcpp.so"));
        out.write(1);
        out.close();
    }

    /** What the script recorded. */
    public static JSONObject got() throws Exception {
        return new JSONObject(Cocos2dxJavascriptJavaBridge.evalString("got"));
    }

    public interface Condition {
        boolean done() throws Exception;
    }

    /** Idles the main looper until the condition holds. */
    public static void await(Condition condition) throws Exception {
        // At most 300 rounds of 20 ms, about 6 s. Each round idles the main looper so that posted
        // callbacks run.
        for (int i = 0; i < 300 && !condition.done(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so that a condition met on the last idle still passes.
        if (!condition.done()) throw new AssertionError("timed out");
    }
}
