package com.brinedor.instapage.profile;

import static com.brinedor.instapage.profile.ProfileJobs.count;
import static com.brinedor.instapage.profile.ProfileJobs.idle;
import static com.brinedor.instapage.profile.ProfileJobs.inner;
import static com.brinedor.instapage.profile.ProfileJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.instapage.NetTestServer;
import com.brinedor.instapage.ProfileActivity;
import com.brinedor.instapage.R;
import com.brinedor.instapage.ablum.BTAlbumModel;
import com.brinedor.instapage.ablum.TAblumManager;
import com.brinedor.instapage.jscode.JSEnvActivity;
import com.brinedor.instapage.server.InstaPageServer;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test signs in a new user, so follower counts and album lists start empty and the numbers
 * asserted below count only what the test itself posts.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

	private InstaPageServer server;
	private String[] me;
	private ActivityController<FragmentActivity> c;
	private FragmentActivity host;
	private ProfileFragment pf;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		server = NetTestServer.get();
		me = ProfileJobs.signIn("Mia");
	}

	/** The profile tab as MainActivity hosts it: no arguments. */
	private void open() throws Exception {
		// The host passes no arguments, so the fragment shows the signed-in user's own profile.
		c = Robolectric.buildActivity(FragmentActivity.class).create().start();
		host = c.get();
		pf = ProfileJobs.showProfile(c, new ProfileFragment());
		list = (ListView) pf.getView().findViewById(R.id.listview);
	}

	private String text(int id) {
		return ((TextView) pf.getView().findViewById(id)).getText().toString();
	}

	private ProfileAblumInfoList album(int i) {
		// inner() unwraps the header adapter, so index 0 is the first album and not the profile
		// header.
		return ((AlbumListAdapter) inner(list)).getDataList().get(i);
	}

	@Test
	public void ownProfileShowsHeaderAndAlbumsPagesAndRefreshes() throws Exception {
		String[] fan = NetTestServer.user("Fan");
		server.call("/profiles/follow", fan[1], "uid", me[0], "isStar", "0");
		// 35 posts make a full first page of 30 plus a second page of 5. The newest post is listed
		// first, so "album 34" heads the list.
		for (int i = 0; i < 35; i++) NetTestServer.post(me[1], "album " + i, true);
		open();
		waitFor(() -> count(list) == 30);
		assertEquals("Mia", text(R.id.txt_username));
		assertEquals("1", text(R.id.followers_num));
		assertEquals("0", text(R.id.following_num));
		assertEquals(host.getString(R.string.edit_profile), text(R.id.edit_btn_text));
		assertEquals("album 34", album(0).title);

		// Moving to the last row and then reporting an idle scroll state triggers the load-more.
		// No real fling happens here, so the listener is called directly.
		list.setSelection(list.getCount() - 1); // the end of the first page
		idle();
		pf.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> count(list) == 35);
		assertEquals("album 0", album(34).title);

		// With 36 posts, a refresh reloads only the first page. The list drops back to 30 rows
		// with "fresh" on top.
		NetTestServer.post(me[1], "fresh", true);
		// The list goes back to the top first, so the pull drags the header into view.
		list.setSelection(0);
		idle();
		ProfileJobs.pull(list);
		waitFor(() -> "fresh".equals(album(0).title));
		assertEquals(30, count(list));
	}

	/** Taps a control of the first album's row, as the adapter's own row view has it. */
	private void tapRow(int id) {
		// A fresh row view is built from the adapter with no convertView, so it reflects the
		// adapter's current data and not a stale view on screen.
		inner(list).getView(0, null, list).findViewById(id).performClick();
		idle();
	}

	private void tapMenu(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	@Test
	public void albumMadePrivateThenPublic() throws Exception {
		final String cid = NetTestServer.post(me[1], "trip", true);
		open();
		waitFor(() -> count(list) == 1);
		tapRow(R.id.more);
		// For a public album, the first menu option offers to make it private.
		assertEquals(host.getString(R.string.mark_as_private), ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_view_one)).getText().toString());
		tapMenu(R.id.btn_view_one);
		// Once the post is private, a caller without a token gets a 404 for it.
		waitFor(() -> server.call("/posts/info", null, "contentid", cid).contains("404"));
		View row = inner(list).getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.is_public_layout).getVisibility());
		assertEquals(host.getString(R.string.is_private), ((TextView) row.findViewById(R.id.is_public_text)).getText().toString());

		tapRow(R.id.more);
		assertEquals(host.getString(R.string.mark_as_public), ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_view_one)).getText().toString());
		tapMenu(R.id.btn_view_one);
		// Once it is public again, the same anonymous lookup answers 200.
		waitFor(() -> server.call("/posts/info", null, "contentid", cid).contains("\"code\":200"));
		assertEquals(View.GONE, inner(list).getView(0, null, list).findViewById(R.id.is_public_layout).getVisibility());
	}

	@Test
	public void albumDeleted() throws Exception {
		NetTestServer.post(me[1], "keep", true);
		final String cid = NetTestServer.post(me[1], "drop", true);
		open();
		waitFor(() -> count(list) == 2);
		tapRow(R.id.more);
		tapMenu(R.id.btn_view_two);
		// The row goes before the server answers: the count is checked without waiting. The server
		// side is checked afterwards, with the owner's own token.
		assertEquals(1, count(list));
		assertEquals("keep", album(0).title);
		waitFor(() -> server.call("/posts/info", me[1], "contentid", cid).contains("404"));
	}

	@Test
	public void albumEditedAgainOpensTheEditorWithItsImagesDownloaded() throws Exception {
		// The config names two page images and one filter image. upload() swaps those names for
		// server URLs, which the editor must then download.
		JSONObject config = new JSONObject("{albumName:'Trip',albumId:'7',layerType:'1',"
				+ "music:{musicId:'m1',fileName:'song.mp3',isNative:'0',musicUrl:'http://music/song.mp3'},"
				+ "page:[{image:[{fileUrl:'a.jpg',filterType:''}]},{image:[{fileUrl:'b.jpg',filterType:'blur',filterFileUrl:'c.jpg'}]}]}");
		JSONObject params = new JSONObject().put("title", "Trip").put("albumid", "7").put("isPublic", "0").put("body", config.toString());
		String cid = ProfileJobs.upload(me[1], params, "a.jpg", "b.jpg", "c.jpg").getString("contentid");
		BTAlbumModel style = new BTAlbumModel();
		// Marking the style as downloaded lets the edit open the editor without first fetching
		// album style 7.
		style.albumId = "7"; // the album style is already downloaded
		TAblumManager.instance().didAlbumInfoDownloadFinished(style);
		open();
		waitFor(() -> count(list) == 1);
		tapRow(R.id.edit);
		waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent editor = shadowOf(host).getNextStartedActivity();
		assertEquals(JSEnvActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(cid, editor.getStringExtra("contentid"));
		assertEquals("Trip", editor.getStringExtra("albumName"));
		// albumType comes from the body's layerType.
		assertEquals("1", editor.getStringExtra("albumType"));
		assertEquals("song.mp3", editor.getStringExtra("musicName"));
		assertEquals("0", editor.getStringExtra("isPublic"));
		assertTrue(editor.getBooleanExtra("isEditAgain", false) && editor.getBooleanExtra("isRecoverData", false));
		JSONArray pages = new JSONObject(editor.getStringExtra("configs")).getJSONArray("page");
		JSONObject a = pages.getJSONObject(0).getJSONArray("image").getJSONObject(0);
		JSONObject b = pages.getJSONObject(1).getJSONArray("image").getJSONObject(0);
		// Every downloaded image must land directly in filesDir/swap; read() asserts the parent
		// directory.
		File swap = new File(host.getFilesDir(), "swap");
		assertEquals("image a.jpg", read(a.getString("fileName"), swap));
		assertEquals("image b.jpg", read(b.getString("fileName"), swap));
		assertEquals("image c.jpg", read(b.getString("filterFileName"), swap));

		final String url = a.getString("fileUrl");
		final JSONObject image = new JSONObject().put("fileName", url);
		// Even with a null listener, the download must still rewrite "fileName" to the local path.
		TRecoverDataDownloadManager.instance().downloadImageFile(url, image, swap.getPath(), null); // nobody listens
		waitFor(() -> !url.equals(image.getString("fileName")));
		assertEquals("image a.jpg", read(image.getString("fileName"), swap));
	}

	@Test
	public void albumEditCancelledUnreadableOrLeftOpensNoEditor() throws Exception {
		JSONObject params = new JSONObject().put("title", "Trip").put("albumid", "7").put("isPublic", "1").put("body", "{\"albumName\":\"Trip\","
				+ "\"albumId\":\"7\",\"layerType\":\"1\",\"music\":{\"musicId\":\"m1\",\"fileName\":\"song.mp3\",\"isNative\":\"0\",\"musicUrl\":\"\"},\"page\":[]}");
		ProfileJobs.upload(me[1], params);
		// params is changed in place. "Broken" is uploaded last with an unparseable body, so it is
		// listed first and "Trip" is row 1.
		ProfileJobs.upload(me[1], params.put("title", "Broken").put("body", "{\"albumName\":\"Broken\"")); // cut short
		BTAlbumModel style = new BTAlbumModel();
		style.albumId = "7";
		TAblumManager.instance().didAlbumInfoDownloadFinished(style);
		open();
		waitFor(() -> count(list) == 2);
		// This row view is kept so the test can tap "Trip" again later, while tapRow() hits row 0
		// ("Broken").
		View trip = inner(list).getView(1, null, list);
		trip.findViewById(R.id.edit).performClick();
		// Cancelling the progress dialog must drop the server's answer when it comes.
		ShadowDialog.getLatestDialog().cancel(); // before the server answers
		ProfileJobs.settle();
		assertNull(shadowOf(host).getNextStartedActivity());

		tapRow(R.id.edit); // Broken
		ProfileJobs.settle();
		// An unreadable body dismisses the dialog and starts nothing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(host).getNextStartedActivity());

		final File swap = new File(host.getFilesDir(), "swap");
		// Removing swap first means its reappearance proves the image downloads have begun.
		swap.delete();
		trip.findViewById(R.id.edit).performClick();
		waitFor(() -> swap.exists()); // the images are on their way
		// Destroying the host while images are still downloading must keep the editor from
		// starting.
		c.pause().stop().destroy();
		ProfileJobs.settle();
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	private static String read(String path, File dir) throws Exception {
		// The file must sit directly in dir, not in a subdirectory.
		assertEquals(dir.getPath(), new File(path).getParent());
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	@Test
	public void otherUsersProfileFollowedThenUnfollowed() throws Exception {
		String[] bo = NetTestServer.user("Bo");
		NetTestServer.post(bo[1], "bo's trip", true);
		NetTestServer.post(bo[1], "bo's secret", false);
		Bundle bundle = new Bundle();
		// ProfileActivity reads the profile's uid from the "UID" key of the "bundle" extra, and
		// its title from "nickName".
		bundle.putString("UID", bo[0]);
		Intent intent = new Intent().putExtra("bundle", bundle).putExtra("nickName", "Bo");
		ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class, intent).create().start();
		ProfileActivity activity = c.get();
		assertEquals("Bo", ((TextView) activity.findViewById(R.id.profile_title)).getText().toString());
		// Null here because ProfileActivity adds its own fragment. showProfile takes the first
		// fragment of the host.
		pf = ProfileJobs.showProfile(c, null);
		list = (ListView) pf.getView().findViewById(R.id.listview);
		assertEquals("Bo", text(R.id.txt_username));
		// Another viewer sees only Bo's public post, and the row's "more" menu is hidden.
		assertEquals(1, count(list));
		assertEquals("bo's trip", album(0).title);
		assertEquals(View.GONE, inner(list).getView(0, null, list).findViewById(R.id.more).getVisibility());
		assertEquals(activity.getString(R.string.follow), text(R.id.edit_btn_text));
		assertEquals(R.drawable.jia, shadowOf(((ImageView) pf.getView().findViewById(R.id.edit_btn_imag)).getDrawable()).getCreatedFromResId());

		pf.getView().findViewById(R.id.user_edit_btn).performClick();
		waitFor(() -> "1".equals(text(R.id.followers_num)));
		assertEquals(activity.getString(R.string.following), text(R.id.edit_btn_text));
		assertEquals(R.drawable.dui, shadowOf(((ImageView) pf.getView().findViewById(R.id.edit_btn_imag)).getDrawable()).getCreatedFromResId());
		// After following, the signed-in user's star list on the server holds Bo's uid.
		assertTrue(server.call("/profiles/stars", null, "uid", me[0]).contains("\"uid\":\"" + bo[0] + "\""));

		pf.getView().findViewById(R.id.user_edit_btn).performClick();
		waitFor(() -> "0".equals(text(R.id.followers_num)));
		assertEquals(activity.getString(R.string.follow), text(R.id.edit_btn_text));
	}
}
