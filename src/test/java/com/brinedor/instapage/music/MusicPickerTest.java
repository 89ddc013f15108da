package com.brinedor.instapage.music;

import static com.brinedor.instapage.NetTestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinedor.instapage.NetTestServer;
import com.brinedor.instapage.PickersTestMedia;
import com.brinedor.instapage.R;
import com.brinedor.instapage.profile.UserManager;
import com.brinedor.instapage.server.InstaPageServer;
import com.facebook.login.LoginManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric tests of the music picker against the shared test server. They cover the online
 * catalog, search and history, local songs, playback, and the sign-in and upload that come before
 * a local song can be used.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPickerTest {

    private InstaPageServer server;
    /**
     * Every MediaPlayer the picker creates is appended here, so the last entry is the player for
     * the most recent tap.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void setUp() throws Exception {
        server = NetTestServer.get();
        String url = server.baseUrl() + "/files/"; // m2's own themeType gives way to its category's
        // Three songs in two categories. The search "rain" matches the titles of m1 and m3 only,
        // which gives the two results expected later.
        server.setMusics("[{\"categoryid\":1,\"category\":\"Pop\",\"musics\":["
                + "{\"id\":\"m1\",\"title\":\"Rain Song\",\"singer\":\"Ann\",\"url\":\"" + url + "m1.mp3\",\"icon\":\"\"},"
                + "{\"id\":\"m2\",\"themeType\":2,\"title\":\"Sunny\",\"singer\":\"Bob\",\"url\":\"" + url + "m2.mp3\",\"icon\":\"\"}]},"
                + "{\"categoryid\":2,\"category\":\"Jazz\",\"musics\":["
                + "{\"id\":\"m3\",\"title\":\"Blue Rain\",\"singer\":\"Cy\",\"url\":\"" + url + "m3.mp3\",\"icon\":\"\"}]}]");
        // Every source reports a 60000 ms duration and no preparation delay, so any URL or file
        // can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // State from an earlier test is reset here: the media store, the signed-in user and the
        // music manager.
        PickersTestMedia.install();
        UserManager.getInstance().loginoutUser();
        MusicManager.getInstance().onDistory();
    }

    /**
     * Returns the first attached fragment of the given type and fails the test if the activity has
     * none.
     */
    private static <T> T fragment(MusicListActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type + " not shown");
    }

    private static ListView list(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.listview);
    }

    /**
     * Builds a fresh row from the adapter with no view to reuse, so the row always reflects the
     * adapter's current data.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Playback starts asynchronously, so this waits for the newest player to be playing. The
     * emptiness check stops get(size - 1) from throwing before any player exists.
     */
    private void tapRow(ListView list, int position) throws Exception {
        row(list, position).findViewById(R.id.music_cell).performClick();
        PickersTestMedia.waitFor(() -> false == players.isEmpty() && players.get(players.size() - 1).isPlaying());
    }

    /**
     * Only valid after a player has been created; with an empty list, get(-1) throws.
     */
    private boolean playing() {
        return players.get(players.size() - 1).isPlaying();
    }

    @Test
    public void onlineMusicListSearchHistoryPlayStopAndUse() throws Exception {
        ActivityController<MusicListActivity> controller = Robolectric.buildActivity(MusicListActivity.class).setup();
        MusicListActivity activity = controller.get();
        final FragmentSearchOnlineMusic online = fragment(activity, FragmentSearchOnlineMusic.class);
        final ListView list = list(online);
        // Each category's name heads only its first song. Rows 0 and 2 show "Pop" and "Jazz", and
        // row 1, the second Pop song, hides its header.
        PickersTestMedia.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Pop", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ly_title).getVisibility());
        assertEquals("Jazz", ((TextView) row(list, 2).findViewById(R.id.title)).getText().toString());

        tapRow(list, 1);
        assertTrue(playing());
        // Tapping the playing row again stops it. The stop only shows after the main looper runs
        // its posted work.
        row(list, 1).findViewById(R.id.music_cell).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(playing());

        EditText search = (EditText) online.getView().findViewById(R.id.etSearch);
        search.setText("rain");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Two results: "Rain Song" at row 0 and "Blue Rain" (m3) at row 1, which is the song
        // tapped and then used.
        PickersTestMedia.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Search results", ((TextView) online.getView().findViewById(R.id.title_text)).getText().toString());
        assertEquals("Rain Song", ((TextView) row(list, 0).findViewById(R.id.txt_title)).getText().toString());
        tapRow(list, 1);

        // Using a song finishes the picker with result code 2028 and stops playback. The song is
        // returned as JSON under "selectedMusic".
        activity.findViewById(R.id.btn_use).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(2028, shadowOf(activity).getResultCode());
        JSONObject music = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("selectedMusic"));
        assertEquals("m3", music.getString("mid"));
        assertEquals("Blue Rain", music.getString("songName"));
        assertEquals(server.baseUrl() + "/files/m3.mp3", music.getString("musicUrl"));
        assertFalse(playing());
        controller.destroy();

        // the used music is kept as history across runs and shown when the empty search box is tapped
        controller = Robolectric.buildActivity(MusicListActivity.class).setup();
        activity = controller.get();
        FragmentSearchOnlineMusic again = fragment(activity, FragmentSearchOnlineMusic.class);
        again.getView().findViewById(R.id.etSearch).performClick();
        assertEquals("History", ((TextView) again.getView().findViewById(R.id.title_text)).getText().toString());
        // History holds only the song that was used, not every song that was played.
        ListView history = list(again);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("Blue Rain", ((TextView) row(history, 0).findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Cy", ((TextView) row(history, 0).findViewById(R.id.txt_singer)).getText().toString());

        // the screen is left before a search answers
        final ProgressBar progress = (ProgressBar) again.getView().findViewById(R.id.progressbar);
        // Waits for any earlier request to finish, so the search below starts while the progress
        // bar is hidden.
        PickersTestMedia.waitFor(() -> progress.getVisibility() == View.GONE);
        search = (EditText) again.getView().findViewById(R.id.etSearch);
        // The search is sent and the activity destroyed while this thread holds the server's
        // monitor.
        synchronized (server) {
            search.setText("sunny");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            controller.pause().stop().destroy();
        }
        PickersTestMedia.waitFor(() -> progress.getVisibility() == View.GONE);
        // The progress bar of the destroyed screen must end up hidden, even though the search was
        // answered after the screen was gone.
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void listsAndPlayingSurviveRecreatedViewsAndActivity() throws Exception {
        // A single local song, so the local list has exactly one row.
        PickersTestMedia.addAudio(4, "Dawn", "Eve", 2048);
        ActivityController<MusicListActivity> controller = Robolectric.buildActivity(MusicListActivity.class).setup();
        final FragmentSearchOnlineMusic online = fragment(controller.get(), FragmentSearchOnlineMusic.class);
        final FragmentLocalMucic local = fragment(controller.get(), FragmentLocalMucic.class);
        PickersTestMedia.waitFor(() -> list(online).getAdapter().getCount() == 3 && list(local).getAdapter() != null);
        FragmentManager manager = controller.get().getSupportFragmentManager();
        // Detaching and attaching rebuilds the fragments' views while the fragments survive. The
        // lists must come back filled and without a spinner.
        manager.beginTransaction().detach(online).detach(local).commitNow();
        manager.beginTransaction().attach(online).attach(local).commitNow();
        PickersTestMedia.waitFor(() -> list(local).getAdapter() != null);
        assertEquals(3, list(online).getAdapter().getCount());
        assertEquals(View.GONE, online.getView().findViewById(R.id.progressbar).getVisibility());
        assertEquals(1, list(local).getAdapter().getCount());

        controller.recreate(); // as on rotation: the pager's fragments come back from the saved state
        MusicListActivity activity = controller.get();
        final FragmentSearchOnlineMusic restored = fragment(activity, FragmentSearchOnlineMusic.class);
        final FragmentLocalMucic restoredLocal = fragment(activity, FragmentLocalMucic.class);
        PickersTestMedia.waitFor(() -> list(restored).getAdapter().getCount() == 3 && list(restoredLocal).getAdapter() != null);
        // Tapping a local row marks its model as playing at once, with no wait for the player.
        row(list(restoredLocal), 0).findViewById(R.id.music_cell).performClick();
        assertEquals(BTMuiscPlayStatus.BTMuiscPlayStatusPlaying, ((BTMusicModel) list(restoredLocal).getAdapter().getItem(0)).playerStatus);
        // The last song tapped is the one used. The online m1 tap replaces the local selection, so
        // "mid" is m1.
        row(list(restored), 0).findViewById(R.id.music_cell).performClick();
        activity.findViewById(R.id.btn_use).performClick();
        assertEquals(2028, shadowOf(activity).getResultCode());
        assertEquals("m1", new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("selectedMusic")).getString("mid"));
    }

    /**
     * A random open id makes each call sign in as a new user. The test waits for the one callback
     * and requires it to report success.
     */
    private static void signIn() throws Exception {
        JSONObject sns = new JSONObject().put("from", "2").put("usersex", 1).put("username", "Dee")
                .put("useropenid", UUID.randomUUID().toString()).put("headimgurl", "");
        List<Boolean> got = new ArrayList<Boolean>();
        UserManager.getInstance().loginBySnsInfo(sns, (ok, handle) -> got.add(ok));
        assertTrue(await(got, 1).get(0));
    }

    /**
     * Starts a picker and waits until the local list holds exactly count rows.
     */
    private MusicListActivity startLocal(final int count) throws Exception {
        final MusicListActivity activity = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        final FragmentLocalMucic local = fragment(activity, FragmentLocalMucic.class);
        PickersTestMedia.waitFor(() -> list(local).getAdapter() != null && list(local).getAdapter().getCount() == count);
        assertEquals(count, list(local).getAdapter().getCount());
        return activity;
    }

    @Test
    public void localMusicIsUploadedWhenUsedAfterSigningIn() throws Exception {
        PickersTestMedia.addAudio(1, "Morning", "Eve", 2048);
        // A singer of "<unknown>" hides the singer line of that row.
        File song = PickersTestMedia.addAudio(2, "Night", "<unknown>", 4096);
        // The Facebook account that the sign-in button will return. The time-based id gives a new
        // account on every run.
        LoginManager.setAccount(new JSONObject().put("id", "fb-" + System.nanoTime()).put("name", "Dee").put("gender", "female")
                .put("locale", "en_US").put("picture", new JSONObject().put("data", new JSONObject().put("url", "http://img/dee.png"))));
        final MusicListActivity activity = startLocal(2);
        ListView list = list(fragment(activity, FragmentLocalMucic.class));
        assertEquals("Night", ((TextView) row(list, 1).findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.txt_singer).getVisibility());
        tapRow(list, 1);

        activity.findViewById(R.id.btn_use).performClick(); // signed out: the sign-in view comes first
        shadowOf(Looper.getMainLooper()).idle();
        View login = activity.findViewById(R.id.login_view);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.findViewById(R.id.img_facebook).performClick();
        // The picker finishes only after sign-in and the upload have both completed.
        PickersTestMedia.waitFor(() -> activity.isFinishing());
        assertEquals("Dee", UserManager.getInstance().getCurrentUser().uname);
        assertEquals(2028, shadowOf(activity).getResultCode());
        JSONObject music = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("selectedMusic"));
        assertEquals("local", music.getString("dataSource"));
        // A local song keeps its media id as "mid", and its "musicUrl" points at the uploaded
        // copy.
        assertEquals("2", music.getString("mid"));
        String url = music.getString("musicUrl");
        assertTrue(url, url.startsWith(server.baseUrl()));
        // The server's content length equals the file's size, so the whole file was uploaded.
        assertEquals(song.length(), new java.net.URL(url).openConnection().getContentLength());

        // the uploaded song is on the server: search finds it and it can be used as an online song
        MusicListActivity next = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        FragmentSearchOnlineMusic online = fragment(next, FragmentSearchOnlineMusic.class);
        EditText search = (EditText) online.getView().findViewById(R.id.etSearch);
        search.setText("night");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        PickersTestMedia.waitFor(() -> list(online).getAdapter().getCount() == 1);
        tapRow(list(online), 0);
        next.findViewById(R.id.btn_use).performClick();
        assertEquals(2028, shadowOf(next).getResultCode());
        assertEquals(url, new JSONObject(shadowOf(next).getResultIntent().getStringExtra("selectedMusic")).getString("musicUrl"));
    }

    @Test
    public void noMusicOrTooBigALocalFileIsRefused() throws Exception {
        // 11 * 1024 * 1024 = 11534336 bytes, a size the picker refuses to use.
        PickersTestMedia.addAudio(3, "Long", "Eve", 11 * 1024 * 1024);
        signIn();
        MusicListActivity activity = startLocal(1);
        // Pressing use with nothing chosen only shows a toast.
        activity.findViewById(R.id.btn_use).performClick();
        assertEquals("Please select one music", ShadowToast.getTextOfLatestToast());
        tapRow(list(fragment(activity, FragmentLocalMucic.class)), 0);
        activity.findViewById(R.id.btn_use).performClick();
        assertEquals("This file cannot be used", ShadowToast.getTextOfLatestToast());
        // After a refusal the picker stays open.
        assertFalse(activity.isFinishing());
    }
}
