package com.brinedor.instapage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.instapage.MessageActivity;
import com.brinedor.instapage.NetTestServer;
import com.brinedor.instapage.R;
import com.brinedor.instapage.profile.FollowActivity;
import com.brinedor.instapage.profile.UserManager;
import com.brinedor.instapage.server.InstaPageServer;
import com.brinedor.instapage.template.TemplateListActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WidgetsOnScreensTest {

	/**
	 * Polls up to 500 times, 20 ms apart (about 10 s). It idles the main looper each round so
	 * results posted there are handled.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * Logs out first so the login view shows. The names are listed in the fixed order qq, weixin,
	 * facebook.
	 */
	private static View loginView(String... visible) {
		UserManager.getInstance().loginoutUser();
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		View login = activity.findViewById(R.id.login_view);
		assertEquals(View.VISIBLE, login.getVisibility());
		List<String> shown = new ArrayList<String>();
		for (int id : new int[] { R.id.img_qq, R.id.img_weixin, R.id.img_facebook }) {
			if (login.findViewById(id).getVisibility() == View.VISIBLE) {
				shown.add(activity.getResources().getResourceEntryName(id));
			}
		}
		assertEquals(java.util.Arrays.asList(visible), shown);
		return login;
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void loginViewOffersQQAndWeChatInChinese() {
		View login = loginView("img_qq", "img_weixin");
		assertEquals(0, ((RelativeLayout.LayoutParams) login.findViewById(R.id.img_weixin).getLayoutParams()).leftMargin);
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void loginViewOffersFacebookAndWeChatElsewhere() {
		loginView("img_weixin", "img_facebook");
	}

	/** Drags the list down from y 10 to the given y and lets go. */
	private static void pull(ListView list, float toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int i = 1; i <= 4; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, 10 + (toY - 10) * i / 4, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/**
	 * Counts fans straight from the server, with no session, so it does not depend on the list.
	 */
	private static int fans(InstaPageServer server, String uid) throws Exception {
		return new JSONObject(server.call("/profiles/fans", null, "uid", uid)).getJSONArray("data").length();
	}

	@Test
	public void refreshableViewRefreshesTheFollowList() throws Exception {
		InstaPageServer server = NetTestServer.get();
		UserManager.getInstance().destory();
		final List<Boolean> got = new ArrayList<Boolean>();
		// A random open id makes a new user on every run, so earlier follows cannot leak in.
		UserManager.getInstance().loginBySnsInfo(new JSONObject().put("from", "2").put("usersex", 1).put("username", "Ann")
				.put("useropenid", UUID.randomUUID().toString()).put("headimgurl", ""), (ok, handle) -> got.add(ok));
		// Waits for one login callback and requires it to report success.
		assertTrue(NetTestServer.await(got, 1).get(0));
		String uid = UserManager.getInstance().getUserId();
		// Bo follows the new user, so the list starts with one fan.
		server.call("/profiles/follow", NetTestServer.user("Bo")[1], "uid", uid, "isStar", "0");

		Intent intent = new Intent().putExtra("isFans", true).putExtra("uid", uid).putExtra("followTitle", "Fans");
		final FollowActivity activity = Robolectric.buildActivity(FollowActivity.class, intent).setup().get();
		final ListView list = activity.getListView();
		final RefreshableView refresh = (RefreshableView) activity.findViewById(R.id.refreshable_view);
		final View header = refresh.getChildAt(0);
		// Hidden means the top margin equals minus the header height and the status is back at
		// finished.
		final BooleanSupplier headerHidden = () -> ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin == -header.getHeight()
				&& refresh.getCurrentStatus() == RefreshableView.STATUS_REFRESH_FINISHED;
		waitFor(() -> list.getCount() == 2); // Bo and the "load more" footer
		assertTrue(header.getHeight() > 0 && headerHidden.getAsBoolean());

		// Cy follows after the list has loaded. The server now has 2 fans while the list shows 1
		// until a refresh.
		server.call("/profiles/follow", NetTestServer.user("Cy")[1], "uid", uid, "isStar", "0");
		assertEquals(2, fans(server, uid));
		// a short pull shows part of the header (a long press is then ignored) and goes back without refreshing
		pull(list, 10 + header.getHeight());
		assertEquals(RefreshableView.STATUS_START_PULL, refresh.getCurrentStatus());
		waitFor(headerHidden);
		assertEquals(2, list.getCount());

		// pulled past the header: refreshing, the list reloads, the header goes back
		pull(list, 10 + 3 * header.getHeight());
		waitFor(() -> header.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE);
		// Bo, Cy and the footer.
		waitFor(() -> list.getCount() == 3 && headerHidden.getAsBoolean());
	}

	@Test
	public void pinnedHeaderListViewPinsTheSectionOfTheFirstVisibleRow() throws Exception {
		// Two categories of 18 pages each, ids c*100+p: 100 to 117 and 200 to 217.
		StringBuilder pages = new StringBuilder("[");
		for (int c = 1; c <= 2; c++) {
			pages.append(c == 1 ? "" : ",").append("{\"categoryid\":").append(c).append(",\"category\":\"Section ").append(c).append("\",\"pages\":[");
			for (int p = 0; p < 18; p++) {
				pages.append(p == 0 ? "" : ",").append("{\"id\":").append(c * 100 + p).append(",\"icon\":\"\",\"imgNum\":2}");
			}
			pages.append("]}");
		}
		NetTestServer.get().setPages("5", pages.append("]").toString());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateListActivity.class)
				.putExtra("albumId", "5").putExtra("selectType", "allTemplate").putExtra("imageCount", -1);
		final TemplateListActivity activity = Robolectric.buildActivity(TemplateListActivity.class, intent).setup().get();
		final PinnedHeaderListView list = (PinnedHeaderListView) activity.findViewById(R.id.listview);
		waitFor(() -> list.getCount() == 12); // six rows of three pages in each section
		// mHeaderView is private and read by name, so renaming it breaks this test.
		Field field = PinnedHeaderListView.class.getDeclaredField("mHeaderView");
		field.setAccessible(true);
		final View pinned = (View) field.get(list);
		final TextView header = (TextView) pinned.findViewById(R.id.ablum_list_header_text);
		waitFor(() -> "Section 1".equals(header.getText().toString()));

		// scrolled, not laid out again: the list's scroll listener pins the header
		for (int i = 0; i < 500 && list.getFirstVisiblePosition() < 6; i++) list.scrollListBy(10);
		assertEquals(6, list.getFirstVisiblePosition());
		assertEquals("Section 2", header.getText().toString());
		// With a section's first row at the top, the pinned header is not pushed up.
		assertEquals(0, pinned.getTop());

		// the last row of section 1 at the top: its header is still pinned (the next one pushes it up)
		for (int i = 0; i < 500 && list.getFirstVisiblePosition() > 5; i++) list.scrollListBy(-10);
		assertEquals("Section 1", header.getText().toString());
	}
}
