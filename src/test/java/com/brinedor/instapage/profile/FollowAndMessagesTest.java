package com.brinedor.instapage.profile;

import static com.brinedor.instapage.profile.ProfileJobs.count;
import static com.brinedor.instapage.profile.ProfileJobs.idle;
import static com.brinedor.instapage.profile.ProfileJobs.inner;
import static com.brinedor.instapage.profile.ProfileJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.instapage.MessageActivity;
import com.brinedor.instapage.NetTestServer;
import com.brinedor.instapage.ProfileActivity;
import com.brinedor.instapage.R;
import com.brinedor.instapage.jscode.JsWebActivity;
import com.brinedor.instapage.server.InstaPageServer;
import com.brinedor.instapage.view.FollowBarView;
import com.facebook.login.LoginManager;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric tests of the fans and stars lists and the messages screen against the shared test
 * server, with "Mia" signed in before each test.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowAndMessagesTest {

	private InstaPageServer server;
	/**
	 * me[0] is the user id and me[1] the token passed to the server calls.
	 */
	private String[] me;

	@Before
	public void setUp() throws Exception {
		server = NetTestServer.get();
		me = ProfileJobs.signIn("Mia");
	}

	/**
	 * Opens the fans or stars list and waits until loading ends and the progress bar is hidden.
	 */
	private ListView follows(boolean fans) throws Exception {
		Intent intent = new Intent().putExtra("isFans", fans).putExtra("uid", me[0]).putExtra("followTitle", fans ? "Fans" : "Stars");
		FollowActivity activity = Robolectric.buildActivity(FollowActivity.class, intent).setup().get();
		assertEquals(fans ? "Fans" : "Stars", ((TextView) activity.findViewById(R.id.follow_title)).getText().toString());
		ListView list = activity.getListView();
		waitFor(() -> count(list) >= 0 && activity.findViewById(R.id.follow_progress).getVisibility() == View.GONE);
		return list;
	}

	/**
	 * Items are read from the inner adapter, the one holding the rows themselves.
	 */
	private static String name(ListView list, int i) {
		return ((FollowManager.FollowInfo) inner(list).getItem(i)).getNickName();
	}

	@Test
	public void fansAndStarsListedFollowedFromARowAndOpened() throws Exception {
		String[] fan = NetTestServer.user("Fan");
		String[] star = NetTestServer.user("Star");
		server.call("/profiles/follow", fan[1], "uid", me[0], "isStar", "0");
		server.call("/profiles/follow", me[1], "uid", star[0], "isStar", "0");

		ListView fans = follows(true);
		assertEquals(1, count(fans));
		assertEquals("Fan", name(fans, 0));
		FollowBarView row = (FollowBarView) inner(fans).getView(0, null, fans);
		assertEquals(View.GONE, row.findViewById(R.id.operate_tip).getVisibility());
		// The tip only appears once following Fan back succeeds. After that, Fan is among my
		// stars.
		row.findViewById(R.id.to_follow).performClick();
		waitFor(() -> row.findViewById(R.id.operate_tip).getVisibility() == View.VISIBLE);
		assertTrue(server.call("/profiles/stars", null, "uid", me[0]).contains("\"uname\":\"Fan\""));

		ListView stars = follows(false);
		assertEquals(2, count(stars));
		// Newest first: Fan was followed after Star, so Fan comes first.
		assertEquals("Fan", name(stars, 0));
		assertEquals("Star", name(stars, 1));
		// Position 1 opens Star's profile with the uid and nickname.
		stars.performItemClick(inner(stars).getView(1, null, stars), 1, 1);
		Intent profile = shadowOf((Activity) stars.getContext()).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(star[0], profile.getBundleExtra("bundle").getString("UID"));
		assertEquals("Star", profile.getStringExtra("nickName"));
	}

	@Test
	public void followListPagesAndRefreshes() throws Exception {
		// 32 fans. The first page holds 30, newest first, so Fan31 heads the list.
		for (int i = 0; i < 32; i++) server.call("/profiles/follow", NetTestServer.user("Fan" + i)[1], "uid", me[0], "isStar", "0");
		ListView fans = follows(true);
		waitFor(() -> count(fans) == 30);
		assertEquals("Fan31", name(fans, 0));
		((FollowActivity) fans.getContext()).onScrollStateChanged(fans, 0); // stopped at the top: no more pages yet
		ProfileJobs.settle();
		assertEquals(30, count(fans));
		// Stopping at the last row loads the next page. That adds the last two fans, with Fan0 at
		// the end.
		fans.setSelection(fans.getCount() - 1);
		idle();
		((FollowActivity) fans.getContext()).onScrollStateChanged(fans, 0);
		waitFor(() -> count(fans) == 32);
		assertEquals("Fan0", name(fans, 31));
		fans.setSelection(fans.getCount() - 1); // past the total: no more pages are asked for
		idle();
		((FollowActivity) fans.getContext()).onScrollStateChanged(fans, 0);
		idle();
		// Position 32 is the row after the last fan, hidden once every fan is loaded.
		assertEquals(View.GONE, fans.getAdapter().getView(32, null, fans).getVisibility());
		assertEquals(32, count(fans));

		server.call("/profiles/follow", NetTestServer.user("Late")[1], "uid", me[0], "isStar", "0");
		fans.setSelection(0);
		idle();
		// Pulling at the top reloads from the first page: Late is first and the list is back to 30
		// rows.
		ProfileJobs.pull(fans);
		waitFor(() -> "Late".equals(name(fans, 0)));
		assertEquals(30, count(fans));

		server.call("/users/logout", me[1]); // the server no longer knows the app's token
		FollowBarView row = (FollowBarView) inner(fans).getView(0, null, fans);
		row.findViewById(R.id.to_follow).performClick();
		ProfileJobs.settle();
		// A follow the server refuses leaves the tip hidden.
		assertEquals(View.GONE, row.findViewById(R.id.operate_tip).getVisibility());
	}

	/** A comment on my album, a reply to my comment and a new fan make three messages. */
	private ListView messages(String[] bo) throws Exception {
		// These actions make three messages for me, newest first: Bo's comment on my album, Bo's
		// reply "thanks" to my comment, and Bo following me.
		String mine = ProfileJobs.upload(me[1], new JSONObject().put("title", "my trip").put("albumid", "7").put("body", "{}"), "trip.jpg").getString("contentid");
		String bos = NetTestServer.post(bo[1], "bo's trip", true);
		server.call("/comments/add", bo[1], "contentid", mine, "cbody", "nice trip");
		String cid = new JSONObject(server.call("/comments/add", me[1], "contentid", bos, "cbody", "great")).getJSONObject("data").getString("cid");
		server.call("/comments/add", bo[1], "contentid", bos, "cbody", "thanks", "recid", cid);
		server.call("/profiles/follow", bo[1], "uid", me[0], "isStar", "0");
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.action_bar).getVisibility());
		ListView list = (ListView) activity.findViewById(R.id.listview);
		waitFor(() -> count(list) == 3);
		return list;
	}

	private static MessageManager.MessageInfo message(ListView list, int i) {
		return (MessageManager.MessageInfo) inner(list).getItem(i);
	}

	private static Dialog tapMessage(ListView list, int i) {
		list.performItemClick(inner(list).getView(i, null, list), i, i);
		idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void messagesListedRepliedToDeletedAndOpened() throws Exception {
		String[] bo = NetTestServer.user("Bo");
		ListView list = messages(bo);
		Activity activity = (Activity) list.getContext();
		assertEquals("addfans", message(list, 0).getAction());
		assertEquals("reply", message(list, 1).getAction());
		assertEquals("thanks", message(list, 1).getContent());
		assertEquals("comment", message(list, 2).getAction());
		View row = inner(list).getView(2, null, list);
		assertTrue(((TextView) row.findViewById(R.id.message_title)).getText().toString()
				.startsWith("Bo " + activity.getString(R.string.msg_comment)));
		assertEquals("nice trip", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		ImageView icon = (ImageView) row.findViewById(R.id.iv_icon);
		waitFor(() -> icon.getDrawable() instanceof BitmapDrawable); // my album's picture
		inner(list).getView(0, row, list); // the row now shows the new fan, with no album
		// A reused row drops the previous row's album picture.
		assertFalse(icon.getDrawable() instanceof BitmapDrawable);

		tapMessage(list, 2).findViewById(R.id.btn_reply).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the keyboard opens
		Dialog keyboard = ShadowDialog.getLatestDialog();
		((TextView) keyboard.findViewById(R.id.textEditor)).setText("glad you like it");
		keyboard.findViewById(R.id.textModifyButton).performClick();
		// The reply succeeds with a toast and reaches Bo's notifications.
		waitFor(() -> activity.getString(R.string.reply_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.call("/notifications/list", bo[1]).contains("glad you like it"));

		Dialog menu = tapMessage(list, 2);
		menu.findViewById(R.id.btn_view).performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(JsWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("my trip", page.getStringExtra("TITLE"));
		// The extra key "COMMTENT_ID" is spelled as the activity reads it.
		assertEquals(message(list, 2).getContentId(), page.getStringExtra("COMMTENT_ID"));

		menu = tapMessage(list, 0);
		// A new-fan message offers no reply, and its view button opens the fan's profile.
		assertEquals(View.GONE, menu.findViewById(R.id.btn_reply).getVisibility());
		assertEquals(activity.getString(R.string.view_profile), ((TextView) menu.findViewById(R.id.btn_view)).getText().toString());
		menu.findViewById(R.id.btn_view).performClick();
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(bo[0], profile.getBundleExtra("bundle").getString("UID"));
		assertEquals("Bo", profile.getStringExtra("nickName"));

		// The id is read before deleting, since the row disappears.
		final String nid = message(list, 1).getMessageId();
		tapMessage(list, 1).findViewById(R.id.btn_delete).performClick();
		// The row is removed at once, and the server's copy is gone only after a wait.
		assertEquals(2, count(list));
		waitFor(() -> !server.call("/notifications/list", me[1]).contains("\"nid\":\"" + nid + "\""));
	}

	@Test
	public void messagesAskForSignInFirstThenShowTheMessages() throws Exception {
		UserManager.getInstance().loginoutUser();
		LoginManager.setAccount(new JSONObject().put("id", "fb-" + System.nanoTime()).put("name", "Fay").put("gender", "female").put("locale", "en_US")
				.put("picture", new JSONObject().put("data", new JSONObject().put("url", "http://img/fay.png"))));
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// While signed out, the action bar is hidden and the sign-in view shown.
		assertEquals(View.GONE, activity.findViewById(R.id.action_bar).getVisibility());
		View login = activity.findViewById(R.id.login_view);
		assertEquals(View.VISIBLE, login.getVisibility());

		login.findViewById(R.id.img_facebook).performClick();
		waitFor(() -> activity.findViewById(R.id.action_bar).getVisibility() == View.VISIBLE);
		assertEquals("Fay", UserManager.getInstance().getCurrentUser().uname);
		idle();
		ListView list = (ListView) ((View) activity.findViewById(R.id.no_message_data_img).getParent()).findViewById(R.id.listview);
		// The new user has no messages, so the list is empty and the no-message image is shown.
		waitFor(() -> count(list) == 0 && activity.findViewById(R.id.no_message_data_img).getVisibility() == View.VISIBLE);
	}
}
