package com.brinedor.instapage.profile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.instapage.NetTestServer;
import com.brinedor.instapage.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the profile tests: the app's user signs in through UserManager; the others act on the server stand-in. */
public class ProfileJobs {

	/** Signs the app in as a new user; returns {uid, token}. */
	public static String[] signIn(String name) throws Exception {
		// A random openid makes every call sign up a new user.
		JSONObject sns = new JSONObject().put("from", "2").put("usersex", 1).put("username", name)
				.put("useropenid", UUID.randomUUID().toString()).put("headimgurl", "");
		// At most three attempts. The assertion fails when the third one fails.
		for (int attempt = 1; ; attempt++) {
			settle(); // what the last test left on its way lands first: a late load-more would cancel the sign-in
			// The previous user is cleared first, so getUserId below belongs to this sign-in.
			UserManager.getInstance().destory();
			List<Boolean> got = new ArrayList<Boolean>();
			UserManager.getInstance().loginBySnsInfo(sns, (ok, handle) -> got.add(ok));
			if (NetTestServer.await(got, 1).get(0)) break;
			// the shared client's pool can still lose a connection to what an earlier test left running: try again
			assertTrue("the sign-in failed three times", attempt < 3);
		}
		return new String[] { UserManager.getInstance().getUserId(), UserManager.getInstance().getCurrentUser().userAccesstoken };
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// 400 rounds with 20 ms sleeps come to at least 8 s before "timed out". The condition is
		// checked after each idle, so a condition that already holds returns at once.
		for (int i = 0; i < 400; i++) {
			idle();
			if (done.call()) return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Shows a profile fragment of an activity that is created and started, and resumes the activity once the load of
	 * onCreateView has landed: the two loads (onCreateView, onResume) share ReadNetClient's headers and must not overlap.
	 */
	static ProfileFragment showProfile(ActivityController<? extends FragmentActivity> started, ProfileFragment pf) throws Exception {
		// A null fragment means the activity has added its own. Either way, the profile fragment
		// is taken as the host's first fragment.
		if (pf != null) started.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, pf).commitNow();
		final ProfileFragment shown = (ProfileFragment) started.get().getSupportFragmentManager().getFragments().get(0);
		final TextView name = (TextView) shown.getView().findViewById(R.id.txt_username);
		final ListView list = (ListView) shown.getView().findViewById(R.id.listview);
		// count() is -1 until an adapter is set, so ">= 0" waits for the list, and the name waits
		// for the header.
		waitFor(() -> name.length() > 0 && count(list) >= 0);
		started.resume().visible();
		settle();
		return shown;
	}

	/** Lets the answers still on their way land. */
	public static void settle() throws Exception {
		// About 1 s in total: 50 rounds of a 20 ms sleep followed by running whatever has landed.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			idle();
		}
	}

	public static ListAdapter inner(ListView list) {
		ListAdapter a = list.getAdapter();
		// Header and footer rows are left out, so counts and positions are albums only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int count(ListView list) {
		// -1 tells "no adapter yet" apart from an empty list.
		return inner(list) == null ? -1 : inner(list).getCount();
	}

	/** Pulls the list down past the header of its RefreshableView and lets go. */
	public static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		float[] ys = { 10, 300, 600, 900, 1200, 1500 }; // a row may take the touch until the list intercepts it
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int i = 1; i < ys.length; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		// The up event comes after the five moves, at t + 9, still at the lowest point.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
	}

	/** Uploads a post as the album editor does (files named in the body are replaced by their URLs); returns the answer's data. */
	static JSONObject upload(String token, JSONObject params, String... files) throws Exception {
		RequestParams p = new RequestParams();
		p.put("params", params.toString());
		// Each part is named by its file name and holds "image <name>", the text the tests read
		// back from the downloaded copies.
		for (String f : files) p.put(f, new ByteArrayInputStream(("image " + f).getBytes("UTF-8")), f, "image/jpeg");
		// The synchronous client runs the handler before post() returns, so got[0] is filled on
		// the next line.
		SyncHttpClient client = new SyncHttpClient();
		client.addHeader("auth", token);
		final String[] got = new String[1];
		client.post(NetTestServer.get().baseUrl() + "/posts/upload", p, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, String body) {
				got[0] = body;
			}

			@Override
			public void onFailure(int status, Header[] headers, String body, Throwable e) {
				// A failed upload's body is parsed too. With no "data", the JSON call throws and
				// the test fails there.
				got[0] = body;
			}
		});
		return new JSONObject(got[0]).getJSONObject("data");
	}
}
