package com.brinedor.instapage.jscode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.instapage.NetTestServer;
import com.brinedor.instapage.ProfileActivity;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadNetClient;
import com.brinedor.instapage.discover.DiscoverFragment;
import com.brinedor.instapage.profile.ProfileJobs;
import com.brinedor.instapage.server.InstaPageServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JsWebActivityTest {

	private InstaPageServer server;
	private String[] bob;
	private String post;

	/** Signs the app's user in through UserManager, as the login buttons do. */
	public static void signIn(String name) throws Exception {
		// Clears headers left by an earlier user, so only the new sign-in's headers are sent.
		ReadNetClient.getClient().removeAllHeaders();
		ProfileJobs.signIn(name);
	}

	/**
	 * Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper each round so posted
	 * callbacks run. It then fails with "timed out".
	 */
	public static void waitUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.call());
	}

	/** The newest album of the hot list (DiscoverFragment), opened by a tap on it as the user does. */
	public static JsWebActivity open(String contentid) throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment at once, so its list view can be looked up below.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DiscoverFragment()).commitNow();
		final ListView list = (ListView) host.findViewById(R.id.listview);
		// The adapter appears only once the list has loaded.
		waitUntil(() -> list.getAdapter() != null);
		// Row 0 is built off-screen and its left image tapped. This relies on the given post being
		// the newest.
		list.getAdapter().getView(0, null, list).findViewById(R.id.imgview_left).performClick();
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(contentid, intent.getStringExtra("COMMTENT_ID"));
		return Robolectric.buildActivity(JsWebActivity.class, intent).setup().get();
	}

	public static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Before
	public void setUp() throws Exception {
		server = NetTestServer.get();
		bob = NetTestServer.user("Bob");
		JSONObject params = new JSONObject().put("title", "Bob's trip").put("albumid", "7").put("isPublic", "1")
				.put("isLandscape", "1").put("body", "{}");
		post = new JSONObject(server.call("/posts/upload", bob[1], "params", params.toString()))
				.getJSONObject("data").getString("contentid");
		// Ann views Bob's post, so likes and reports come from another user.
		signIn("Ann");
	}

	@Test
	public void opensAlbumWithTitleCountersAndAuthor() throws Exception {
		server.call("/likes/add", bob[1], "contentid", post);
		server.call("/comments/add", bob[1], "contentid", post, "cbody", "hi");
		final JsWebActivity a = open(post);
		// Counters load asynchronously. Waiting for the comment count lets the rest be checked at
		// once.
		waitUntil(() -> "1".equals(text(a, R.id.commend_num)));

		JSONObject info = new JSONObject(server.call("/posts/info", null, "contentid", post)).getJSONObject("data");
		assertEquals(info.getString("url"), shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		assertEquals("Bob's trip", text(a, R.id.txt_title));
		assertEquals("1", text(a, R.id.like_num));
		assertEquals("Bob", text(a, R.id.txt_user_name));

		a.findViewById(R.id.img_user).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(bob[0], next.getBundleExtra("bundle").getString("UID"));
		assertEquals("Bob", next.getStringExtra("nickName"));
	}

	@Test
	public void likeThenUnlike() throws Exception {
		final JsWebActivity a = open(post);
		final View like = a.findViewById(R.id.btn_like);
		// Waiting for the initial 0 keeps a late counter load from overwriting the first click's
		// count.
		waitUntil(() -> "0".equals(text(a, R.id.like_num)));

		like.performClick();
		waitUntil(() -> "1".equals(text(a, R.id.like_num)));
		assertTrue(like.isSelected());

		like.performClick();
		waitUntil(() -> "0".equals(text(a, R.id.like_num)));
		assertTrue(!like.isSelected());
	}

	@Test
	public void reportsTheAlbum() throws Exception {
		JsWebActivity a = open(post);
		a.findViewById(R.id.btn_report).performClick();
		// The server must record exactly one report for the post.
		waitUntil(() -> server.reports(post) == 1);
		waitUntil(() -> a.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));
	}
}
