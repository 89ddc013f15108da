package com.brinedor.instapage;

import static com.brinedor.instapage.EditorTestKit.await;
import static com.brinedor.instapage.EditorTestKit.got;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brinedor.instapage.ablum.TAblumDownloadManager;
import com.brinedor.instapage.ablum.TAblumListAdapter;
import com.brinedor.instapage.ablum.TAblumManager;
import com.brinedor.instapage.ablum.TAbluminfoList;
import com.brinedor.instapage.ablum.TParseAlbumUitls;
import com.brinedor.instapage.jscode.JSEnvActivity;
import com.brinedor.instapage.server.InstaPageServer;

import java.io.File;
import java.util.ArrayList;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The style library screen against the test server: sections, downloading a style into the editor,
 * and recovering an unsaved album.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    private Application app;
    private InstaPageServer server;

    @Before
    public void setUp() throws Exception {
        server = NetTestServer.get();
        app = RuntimeEnvironment.getApplication();
        // The managers are shared instances, so albums downloaded by one test would otherwise
        // count as present in the next.
        TAblumManager.destory();
        TAblumDownloadManager.destory();
        // This script records the editor's JS callbacks so that got() can read them back.
        EditorTestKit.writeMainJs(app, EditorTestKit.MAIN_JS);
        // With the engine library in place, no test waits for its download.
        EditorTestKit.placeEngineLibrary(app);
    }

    /** Header category "Free" with one album, then "Travel" with Paris (zipUrl) and Rome. */
    private void catalogue(String zipUrl) throws Exception {
        JSONObject free = new JSONObject().put("categoryid", 1).put("category", "Free").put("albums", new JSONArray()
                .put(album("1", "Free style", "")));
        JSONObject travel = new JSONObject().put("categoryid", 2).put("category", "Travel").put("albums", new JSONArray()
                .put(album("7", "Paris", zipUrl)).put(album("8", "Rome", "")));
        server.setAlbums(new JSONArray().put(free).put(travel).toString());
    }

    private JSONObject album(String id, String title, String zipUrl) throws Exception {
        // needReview is the only number; every other field is a string.
        return new JSONObject().put("albumid", id).put("title", title).put("icon", "").put("albumType", "2")
                .put("appVersion", "1.0").put("zipUrl", zipUrl).put("needReview", 0).put("resid", "1.0");
    }

    private AlbumActivity library() throws Exception {
        final AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        // The catalogue loads asynchronously, and the list gets its adapter only once it has
        // arrived.
        await(() -> ((android.widget.ListView) activity.findViewById(R.id.listview)).getAdapter() != null);
        return activity;
    }

    private View row(AlbumActivity activity) {
        android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.listview);
        // Position 0 is the header, so position 1 is the first row, which holds the Travel
        // section.
        return list.getAdapter().getView(1, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStyleLibraryInSections() throws Exception {
        catalogue("");
        AlbumActivity activity = library();
        ListAdapter adapter = ((android.widget.ListView) activity.findViewById(R.id.listview)).getAdapter();
        assertEquals(2, adapter.getCount()); // the header and one row of two cells
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        View row = row(activity);
        assertEquals("Travel", text(row, R.id.title));
        View paris = row.findViewById(R.id.cell_view1);
        assertEquals("Paris", text(paris, R.id.txt_title));
        assertEquals("Rome", text(row.findViewById(R.id.cell_view2), R.id.txt_title));
        assertEquals(View.VISIBLE, paris.findViewById(R.id.img_done).getVisibility()); // not downloaded yet
    }

    @Test
    public void theSectionsCanBeSetAgainAndLeaveTheCallersListWhole() throws Exception {
        catalogue("");
        AlbumActivity activity = library();
        // The ListView wraps the adapter in a HeaderViewListAdapter because of the header, so the
        // section adapter is unwrapped.
        TAblumListAdapter adapter = (TAblumListAdapter) ((HeaderViewListAdapter)
                ((android.widget.ListView) activity.findViewById(R.id.listview)).getAdapter()).getWrappedAdapter();
        ArrayList<TAbluminfoList> infos = new ArrayList<TAbluminfoList>();
        for (String category : new String[] {"Free", "Travel"}) {
            infos.add(TParseAlbumUitls.parseAbluminfoList(new JSONObject().put("category", category)
                    .put("albums", new JSONArray().put(album("7", "Paris", "")))));
        }
        // Set twice with the same list to check that neither call takes the header category out of
        // the caller's list.
        adapter.setItemInfos(infos);
        adapter.setItemInfos(infos);
        assertEquals(2, infos.size());
        assertEquals(1, adapter.getCount()); // the Travel row
        adapter.setItemInfos(new ArrayList<TAbluminfoList>());
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void downloadsAStyleAndOpensItInTheEditor() throws Exception {
        // The zip's one file has to land under the album id, in JS/picStory/res/Album/7.
        catalogue(EditorTestKit.zip("style7.zip", "config.json", "{\"pages\":3}"));
        final AlbumActivity activity = library();
        // Clicking the cover of a style not yet downloaded starts the download, and the editor
        // opens once it is done.
        row(activity).findViewById(R.id.cell_view1).findViewById(R.id.imgview).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertTrue(new File(app.getFilesDir(), "JS/picStory/res/Album/7/config.json").isFile());
        assertTrue(TAblumManager.instance().isExistAblumById("7"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(JSEnvActivity.class.getName(), intent.getComponent().getClassName());

        Robolectric.buildActivity(JSEnvActivity.class, intent).setup();
        // The first init call recorded by main.js carries the album the editor was opened with.
        JSONObject info = got().getJSONArray("init").getJSONObject(0);
        assertEquals("7", info.getString("albumId"));
        assertEquals("Paris", info.getString("albumName"));
        assertEquals("2", info.getString("albumType"));
        assertFalse(info.getBoolean("isRecoverData"));
    }

    @Test
    public void aFailedDownloadSaysSo() throws Exception {
        // A URL on the file server with nothing behind it, so the download fails.
        catalogue(EditorTestKit.files().url("missing.zip"));
        final AlbumActivity activity = library();
        row(activity).findViewById(R.id.cell_view1).findViewById(R.id.imgview).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A failed download must not register the album.
        assertFalse(TAblumManager.instance().isExistAblumById("7"));
    }

    @Test
    public void recoversAnUnsavedAlbum() throws Exception {
        catalogue("");
        Intent paris = new Intent(app, JSEnvActivity.class).putExtra("albumName", "Paris").putExtra("albumId", "7")
                .putExtra("albumType", "2").putExtra("shareTitle", "").putExtra("isPublic", "1").putExtra("isRecoverData", false);
        JSEnvActivity editor = Robolectric.buildActivity(JSEnvActivity.class, paris).setup().get();
        File swap = new File(JSUtility.getSwapPath());
        new File(swap, "image1.jpg").createNewFile(); // a photo added in the editor
        // The music pick is delivered back as the editor's own activity result, so it becomes part
        // of the unsaved state.
        Cocos2dxJavascriptJavaBridge.evalString("jsb.reflection.callStaticMethod(E, 'openMusicList', '()V')");
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, 2028, new Intent().putExtra("selectedMusic",
                new JSONObject().put("mid", "m1").put("musicName", "Song").put("musicUrl", "http://m/song.mp3").toString()));
        editor.finish(); // left without saving

        AlbumActivity activity = library();
        // Leftover swap data makes the library offer recovery as soon as it starts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.recover_message), text(dialog.getWindow().getDecorView(), R.id.message));
        dialog.findViewById(R.id.negativeButton).performClick(); // OK

        Intent intent = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(JSEnvActivity.class, intent).setup();
        JSONArray init = got().getJSONArray("init");
        // got is shared by both editors, so the first editor's init calls come first and the
        // recovered editor's call is the last one.
        JSONObject info = init.getJSONObject(init.length() - 1);
        assertTrue(info.getBoolean("isRecoverData"));
        // The recovered album's name comes back as shareTitle.
        assertEquals("Paris", info.getString("shareTitle"));
        assertEquals("7", info.getString("albumId"));
        assertEquals("2", info.getString("albumType"));
        assertEquals("m1", info.getString("musicId"));
        assertEquals("Song", info.getString("musicName"));
        assertEquals("http://m/song.mp3", info.getString("musicUrl"));
        assertTrue("the recovered photos stay", new File(swap, "image1.jpg").isFile());
    }

    @Test
    public void recoveryWithNoSavedAlbumOpensNothing() throws Exception {
        catalogue("");
        new File(app.getFilesDir(), "swap").mkdirs(); // left by a failed restore of a published album
        AlbumActivity activity = library();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick(); // OK
        // The swap holds no saved album, so accepting recovery must not start the editor.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void declinedRecoveryDropsTheSwapAndANewAlbumStartsEmpty() throws Exception {
        catalogue("");
        File swap = new File(app.getFilesDir(), "swap");
        swap.mkdirs();
        library();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // Cancel
        // Declining recovery deletes the whole swap folder.
        assertFalse(swap.exists());

        swap.mkdirs();
        new File(swap, "old.jpg").createNewFile();
        // A fresh editor, opened without recovery, clears whatever sits in the swap.
        Intent intent = new Intent(app, JSEnvActivity.class).putExtra("albumId", "7").putExtra("isRecoverData", false);
        Robolectric.buildActivity(JSEnvActivity.class, intent).setup();
        assertFalse(new File(swap, "old.jpg").exists());
    }
}
