package com.brinedor.instapage;

import static com.brinedor.instapage.jscode.JsWebActivityTest.open;
import static com.brinedor.instapage.jscode.JsWebActivityTest.signIn;
import static com.brinedor.instapage.jscode.JsWebActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.instapage.commend.CommendAblumInfoList;
import com.brinedor.instapage.jscode.CommendAdapter;
import com.brinedor.instapage.profile.UserManager;
import com.brinedor.instapage.server.InstaPageServer;
import com.brinedor.instapage.view.CommendKeyBoard;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The comment screen of Bob's post, used while signed in as Ann.
 */
@RunWith(RobolectricTestRunner.class)
public class CommendActivityTest {

	private InstaPageServer server;
	private String[] bob;
	private String post;
	private CommendActivity a;
	private ListView list;
	private CommendAdapter adapter;

	@Before
	public void setUp() throws Exception {
		server = NetTestServer.get();
		// bob[0] is the user id and bob[1] the access token, as the calls below use them.
		bob = NetTestServer.user("Bob");
		post = NetTestServer.post(bob[1], "Bob's trip", true);
		// With Ann signed in, her comments count as her own and Bob's do not.
		signIn("Ann");
	}

	/** The comments, opened from the album viewer's comment button. */
	private void openComments() throws Exception {
		Activity viewer = open(post);
		viewer.findViewById(R.id.btn_commend).performClick();
		Intent next = shadowOf(viewer).getNextStartedActivity();
		a = Robolectric.buildActivity(CommendActivity.class, next).setup().get();
		list = (ListView) a.findViewById(R.id.listview);
		adapter = (CommendAdapter) list.getAdapter();
		waitUntil(() -> a.findViewById(R.id.progressbar).getVisibility() == View.GONE);
	}

	private CommendAblumInfoList item(int i) {
		return (CommendAblumInfoList) adapter.getItem(i);
	}

	private void send(String text) throws Exception {
		final int n = adapter.getCount();
		((TextView) a.findViewById(R.id.textEditor)).setText(text);
		a.findViewById(R.id.textModifyButton).performClick();
		// A send is complete when the list grows by one, and the new comment appears at the top.
		waitUntil(() -> adapter.getCount() == n + 1);
	}

	private String ann() {
		return UserManager.getInstance().getCurrentUser().userAccesstoken;
	}

	@Test
	public void listsCommentsWithPaging() throws Exception {
		for (int i = 0; i < 35; i++) {
			server.call("/comments/add", bob[1], "contentid", post, "cbody", "c" + i);
		}
		openComments();
		// The first page holds 30 comments, newest first.
		assertEquals(30, adapter.getCount());
		assertEquals("c34", item(0).body);
		assertTrue("the list above the comment bar shows rows", list.getHeight() > 0 && list.getChildCount() > 0);

		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// 20 first visible plus 10 visible equals 30 total, which is the end of the list, so going
		// idle asks for the next page.
		scroll.onScroll(list, 20, 10, 30);
		NetTestServer.networkDown(true); // the page fails
		try {
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			waitUntil(() -> a.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		} finally {
			NetTestServer.networkDown(false);
		}
		// A failed page leaves the list as it was and must not block the next try.
		assertEquals(30, adapter.getCount());
		scroll.onScroll(list, 20, 10, 30); // the user asks for it again
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil(() -> adapter.getCount() == 35);
		assertEquals("c0", item(34).body);

		// 25 + 10 = 35 reaches the end again. The last page brought only 5, so nothing more loads.
		scroll.onScroll(list, 25, 10, 35); // the end: no more pages
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(35, adapter.getCount());
	}

	@Test
	public void comments() throws Exception {
		openComments();
		send("nice one");
		assertEquals("nice one", item(0).body);
		// isOwner is "1" for the signed-in user's own comment.
		assertEquals("1", item(0).isOwner);
		// The post's comment counter on the server goes up as well.
		assertEquals("1", new JSONObject(server.call("/posts/info", null, "contentid", post))
				.getJSONObject("data").getJSONObject("counter").getJSONObject("data").getString("post_comments"));
	}

	private TextView replyToBobsComment() throws Exception {
		server.call("/comments/add", bob[1], "contentid", post, "cbody", "come along");
		openComments();
		// Clicking someone else's comment turns the editor into a reply to that person.
		shadowOf(list).performItemClick(0);
		return (TextView) a.findViewById(R.id.textEditor);
	}

	@Test
	public void repliesToAComment() throws Exception {
		TextView editor = replyToBobsComment();
		assertEquals(a.getString(R.string.reply) + " Bob:", editor.getHint().toString());

		send("sure");
		assertEquals("sure", item(0).body);
		assertEquals("come along", item(0).rebody);
		assertEquals("Bob", item(0).reuserinfo.uname);
		// After a reply is sent, the hint goes back to the default.
		assertEquals(a.getString(R.string.commend_default_hint), editor.getHint().toString());
	}

	@Test
	public void aCommentTheServerDoesNotTakeStaysTyped() throws Exception {
		TextView editor = replyToBobsComment();
		editor.setText("sure");
		// With the post gone, the server refuses the comment.
		server.call("/posts/delete", bob[1], "contentid", post); // Bob takes the album down meanwhile
		a.findViewById(R.id.textModifyButton).performClick();
		waitUntil(() -> a.getString(R.string.failure).equals(ShadowToast.getTextOfLatestToast()));
		// On failure both the typed text and the reply target are kept.
		assertEquals("sure", editor.getText().toString());
		assertEquals(a.getString(R.string.reply) + " Bob:", editor.getHint().toString());
	}

	@Test
	public void theCommentBarShowsTextAndHides() throws Exception {
		openComments();
		CommendKeyBoard bar = (CommendKeyBoard) a.findViewById(R.id.commend_keyboard);
		bar.setText("hello");
		assertEquals("hello", ((TextView) a.findViewById(R.id.textEditor)).getText().toString());
		bar.isHide(true);
		assertEquals(View.GONE, a.findViewById(R.id.textEditorBar).getVisibility());
		bar.isHide(false);
		assertEquals(View.VISIBLE, a.findViewById(R.id.textEditorBar).getVisibility());
	}

	@Test
	public void deletesOwnComment() throws Exception {
		server.call("/comments/add", ann(), "contentid", post, "cbody", "oops");
		openComments();
		// Clicking one's own comment opens a dialog instead of starting a reply, and its
		// btn_view_one button deletes the comment.
		shadowOf(list).performItemClick(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_view_one).performClick();
		waitUntil(() -> adapter.getCount() == 0);
		assertEquals(0, new JSONObject(server.call("/comments/lists", null, "contentid", post))
				.getJSONArray("data").length());
	}

	@Test
	public void opensCommentersProfile() throws Exception {
		server.call("/comments/add", bob[1], "contentid", post, "cbody", "hi");
		openComments();
		adapter.getView(0, null, list).findViewById(R.id.img_icon).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
		// The profile is opened by user id in the "bundle" extra, together with LOGIN_TYPE and the
		// nickname.
		assertEquals(bob[0], next.getBundleExtra("bundle").getString("UID"));
		assertEquals("LOGINTYPE_CHECK_USER", next.getBundleExtra("bundle").getString("LOGIN_TYPE"));
		assertEquals("Bob", next.getStringExtra("nickName"));
	}
}
