package com.brinedor.instapage.jscode;

import static com.brinedor.instapage.EditorTestKit.await;
import static com.brinedor.instapage.EditorTestKit.got;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.brinedor.instapage.AlbumActivity;
import com.brinedor.instapage.EditorTestKit;
import com.brinedor.instapage.MainActivity;
import com.brinedor.instapage.NetTestServer;
import com.brinedor.instapage.R;
import com.brinedor.instapage.ShareActivity;
import com.brinedor.instapage.music.MusicListActivity;
import com.brinedor.instapage.photoselector.NativePhotoSelectorActivity;
import com.brinedor.instapage.photoselector.SinglePhotoSelectorActivity;
import com.brinedor.instapage.server.InstaPageServer;
import com.brinedor.instapage.template.TemplateListActivity;
import com.brinedor.instapage.view.KeyBoardDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import org.cocos2dx.javascript.JSUtility;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the editor the way its script does: calls go through the Cocos2d-x JS bridge, and answers
 * are read back from got().
 */
@RunWith(RobolectricTestRunner.class)
public class JSEnvActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        NetTestServer.get();
        app = RuntimeEnvironment.getApplication();
        // The editor loads main.js and the engine library on start, so both must be in place
        // before any activity is built.
        EditorTestKit.writeMainJs(app, EditorTestKit.MAIN_JS);
        EditorTestKit.placeEngineLibrary(app);
    }

    /**
     * One flag sets both isRecoverData and isEditAgain, so an edit-again run also recovers data.
     */
    private JSEnvActivity editor(boolean isEditAgain) {
        Intent intent = new Intent(app, JSEnvActivity.class).putExtra("albumName", "Paris").putExtra("albumId", "7")
                .putExtra("albumType", "2").putExtra("shareTitle", "My Paris").putExtra("isPublic", "1")
                .putExtra("isRecoverData", isEditAgain).putExtra("isEditAgain", isEditAgain);
        return Robolectric.buildActivity(JSEnvActivity.class, intent).setup().get();
    }

    /** Runs a call of the script to the editor: E.method(signature, args...). */
    private static void js(String method, String signature, Object... args) {
        // signature is the JNI method descriptor. For example, (Ljava/lang/String;I)V takes a
        // String and an int and returns void.
        StringBuilder call = new StringBuilder("jsb.reflection.callStaticMethod(E, '" + method + "', '" + signature + "'");
        for (Object arg : args) {
            // Strings become JSON string literals so quotes and backslashes survive. Other
            // arguments go in as their literal text, such as 9 or true.
            call.append(", ").append(arg instanceof String ? JSONObject.quote((String) arg) : String.valueOf(arg));
        }
        Cocos2dxJavascriptJavaBridge.evalString(call.append(")").toString());
    }

    private static int count(String name) throws Exception {
        // Zero while the script has not yet received an answer of that name.
        return got().has(name) ? got().getJSONArray(name).length() : 0;
    }

    @Test
    public void scriptGetsAndUploadsAndGetsTheAnswers() throws Exception {
        JSEnvActivity editor = editor(false);
        // Tag 7 must come back with the answer so the script can match the reply to its request.
        js("getRequest", "(Ljava/lang/String;I)V", EditorTestKit.file("hello.json", "{\"hello\":1}"), 7);
        await(() -> count("request") == 1);
        JSONObject get = got().getJSONArray("request").getJSONObject(0);
        assertEquals(7, get.getInt("tag"));
        assertEquals("{\"hello\":1}", get.getString("data"));

        InstaPageServer server = EditorTestKit.files();
        // A real token from the test server, so the upload is accepted.
        String token = new JSONObject(server.call("/users/login", null, "from", "2", "useropenid", UUID.randomUUID().toString(),
                "username", "Ann", "usersex", "1", "headimgurl", "")).getJSONObject("data").getString("token");
        // The file named in paths must exist. Its three bytes only need to be non-empty.
        File cover = new File(JSUtility.getSwapPath(), "cover.jpg");
        FileOutputStream out = new FileOutputStream(cover);
        out.write(new byte[] { 1, 2, 3 });
        out.close();
        String paths = new JSONArray().put(new JSONObject().put("filePath", cover.getPath()).put("mineType", "image")
                .put("fileName", "cover.jpg")).toString();
        String params = new JSONObject().put("auth", token).put("title", "Trip").put("albumid", "7")
                .put("body", "{\"cover\":\"cover.jpg\"}").put("thumbName", "cover.jpg").toString();
        String url = server.baseUrl() + "/posts/upload";
        js("uploadFiles", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", url, paths, params);
        // The upload answer is the second entry. It carries returnCode, the request URL and the
        // server's data.
        await(() -> count("request") == 2);

        JSONObject upload = got().getJSONArray("request").getJSONObject(1);
        assertEquals("1", upload.getString("returnCode"));
        assertEquals(url, upload.getString("requestUrl"));
        JSONObject data = new JSONObject(upload.getString("data"));
        // Confirms the post exists on the server, not only in the editor's answer.
        JSONObject post = new JSONObject(server.call("/posts/info", null, "contentid", data.getString("contentid"))).getJSONObject("data");
        assertEquals("Trip", post.getString("title"));
        assertTrue(post.getString("thumbImg").startsWith(server.baseUrl() + "/uploads/"));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); // loading view hidden
    }

    @Test
    public void scriptOpensEachPickerAndGetsItsResult() throws Exception {
        JSEnvActivity editor = editor(false);
        ShadowActivity shadow = shadowOf(editor);

        js("openPhotoSelector", "(ILjava/lang/String;Ljava/lang/String;Z)V", 9, "7", "", true);
        Intent photos = shadow.getNextStartedActivityForResult().intent;
        assertEquals(NativePhotoSelectorActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(9, photos.getIntExtra(NativePhotoSelectorActivity.SelectedComposeInfoImageCount, 0));
        assertTrue(photos.getBooleanExtra("createMode", false));
        // The picked paths return as JSON text, and the script gets them as nested arrays. So
        // [0][0][1] is the second path of the first group.
        shadow.receiveResult(photos, 2945, new Intent().putExtra("allPathArray", "[[\"/s/a.jpg\",\"/s/a1.jpg\"]]"));
        assertEquals("/s/a1.jpg", got().getJSONArray("photos").getJSONArray(0).getJSONArray(0).getString(1));

        js("openSinglePhotoSelector", "(Ljava/lang/String;)V", "{\"name\":\"bloom\"}");
        Intent single = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SinglePhotoSelectorActivity.class.getName(), single.getComponent().getClassName());
        assertEquals("{\"name\":\"bloom\"}", single.getStringExtra("filterInfo"));
        shadow.receiveResult(single, Activity.RESULT_OK, new Intent().putExtra("singlePathArray", "[\"/s/b.jpg\"]"));
        assertEquals("/s/b.jpg", got().getJSONArray("photo").getJSONArray(0).getString(0));

        js("openTemplateList", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V", "7", "allTemplate", "", 3);
        Intent templates = shadow.getNextStartedActivityForResult().intent;
        assertEquals(TemplateListActivity.class.getName(), templates.getComponent().getClassName());
        // albumId travels as a Serializable extra, not as a String extra.
        assertEquals("7", templates.getSerializableExtra("albumId"));
        assertEquals(3, templates.getIntExtra("imageCount", -1));
        shadow.receiveResult(templates, 2931, new Intent().putExtra("templateModel", "{\"id\":5,\"imgNum\":3}"));
        assertEquals(5, got().getJSONArray("template").getJSONObject(0).getInt("id"));

        js("openMusicList", "()V");
        Intent music = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MusicListActivity.class.getName(), music.getComponent().getClassName());
        shadow.receiveResult(music, 2028, new Intent().putExtra("selectedMusic", "{\"songName\":\"Rain\",\"musicUrl\":\"http://m/r.mp3\"}"));
        assertEquals("Rain", got().getJSONArray("music").getJSONObject(0).getString("songName"));
    }

    @Test
    public void leavingThePhotoPickerOfANewAlbumOrTheExitDialogClosesTheEditor() throws Exception {
        JSEnvActivity editor = editor(false);
        js("openPhotoSelector", "(ILjava/lang/String;Ljava/lang/String;Z)V", 9, "7", "", true);
        Intent photos = shadowOf(editor).getNextStartedActivityForResult().intent;
        new File(JSUtility.getSwapPath(), "image1.jpg").createNewFile(); // what the picker saved
        // With exit set, the editor finishes and deletes the whole swap folder, including what the
        // picker saved.
        shadowOf(editor).receiveResult(photos, 2027, new Intent().putExtra("exit", true));
        assertTrue(editor.isFinishing());
        assertFalse(new File(app.getFilesDir(), "swap").exists());

        editor = editor(false);
        js("popDialogDelayed", "()V");
        // The dialog appears after a delay, and 800 ms of main-looper time covers it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.exit_edit_message),
                ((android.widget.TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.negativeButton).performClick(); // OK
        assertTrue(editor.isFinishing());
    }

    @Test
    public void scriptOpensTheKeyboardAndGetsTheText() throws Exception {
        JSEnvActivity editor = editor(false);
        // Label id 3 and page id 1 must come back unchanged with the new text.
        js("showTextKeyBoard", "(Ljava/lang/String;III)V", "Old title", 20, 3, 1);
        KeyBoardDialog dialog = (KeyBoardDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText text = (EditText) dialog.findViewById(R.id.textEditor);
        assertEquals("Old title", text.getText().toString());
        text.setText("New title");
        dialog.findViewById(R.id.textModifyButton).performClick();

        JSONObject answer = got().getJSONArray("text").getJSONObject(0);
        assertEquals("New title", answer.getString("text"));
        assertEquals(3, answer.getInt("labelId"));
        assertEquals(1, answer.getInt("pageId"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void publishingSendsTheAlbumToTheShareScreen() throws Exception {
        // The library is open and main is stopped, as during editing. The share screen may only
        // start once main resumes.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AlbumActivity library = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        main.pause().stop();
        // An edit-again run, so isEditAgain must reach the share screen as true.
        JSEnvActivity editor = editor(true);
        // thumbPath points at a real PNG, so the share intent can carry a defaultBitmap.
        File thumb = new File(JSUtility.getSwapPath(), "thumb.png");
        FileOutputStream out = new FileOutputStream(thumb);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        js("publishAlbum", "(Ljava/lang/String;)V", new JSONObject().put("contentid", "c9").put("url", "http://s/posts/show/c9")
                .put("thumbImg", "http://s/uploads/t.png").put("title", "Trip").put("thumbPath", thumb.getPath()).toString());
        // Publishing completes on the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        assertTrue("the style library closes to the main screen", library.isFinishing());
        // The swap folder is gone after publishing, so a later editor finds nothing to recover.
        assertFalse("nothing left to recover", thumb.getParentFile().exists());

        main.start().resume();
        Intent share = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("http://s/posts/show/c9", share.getStringExtra("url"));
        assertEquals("http://s/uploads/t.png", share.getStringExtra("iconUrl"));
        assertEquals("Trip", share.getStringExtra("shareTitle"));
        assertEquals("c9", share.getStringExtra("contentid"));
        assertTrue(share.getBooleanExtra("isEditAgain", false));
        assertNotNull(share.getParcelableExtra("defaultBitmap"));
    }
}
