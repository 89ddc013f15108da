package com.brinedor.instapage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.brinedor.instapage.profile.ProfileJobs.idle;
import static com.brinedor.instapage.profile.ProfileJobs.inner;
import static com.brinedor.instapage.profile.ProfileJobs.pull;
import static com.brinedor.instapage.profile.ProfileJobs.settle;
import static com.brinedor.instapage.profile.ProfileJobs.signIn;
import static com.brinedor.instapage.profile.ProfileJobs.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.instapage.discover.DiscoverAblumInfo;
import com.brinedor.instapage.discover.DiscoverFragment;
import com.brinedor.instapage.discover.FollwoFragment;
import com.brinedor.instapage.profile.ProfileFragment;
import com.brinedor.instapage.profile.UserManager;
import com.brinedor.instapage.server.InstaPageServer;
import com.brinedor.instapage.wxapi.WXEntryActivity;
import com.facebook.login.LoginManager;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start and the main screen, as a user meets them: the tabs, sign-in on each platform, settings, messages, push. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private InstaPageServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = NetTestServer.get();
        Field local = LocalBroadcastManager.class.getDeclaredField("mInstance"); // a fresh process: no screen of an earlier test listens
        local.setAccessible(true);
        local.set(null, null);
        UserManager.getInstance().destory();
        Tencent.setAccount(null, null, null, null);
        LoginManager.setAccount(null);
        WXAPIFactory.setAccount(null);
    }

    @After
    public void tearDown() {
        // Restores the default after the QQ test switches to Chinese. The locale decides which
        // sign-in buttons show.
        Locale.setDefault(Locale.US);
        UserManager.getInstance().destory();
    }

    @Test
    public void opensOnTheHotTabWithTheServersAlbums() throws Exception {
        String[] ann = NetTestServer.user("Ann");
        NetTestServer.post(ann[1], "Lake", true);
        NetTestServer.post(ann[1], "Hidden", false);
        start();
        // The app opens on page 1 of the pager, the hot tab, not on page 0.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        ListView list = waitForRows(tab(DiscoverFragment.class), 1);
        assertEquals("Lake", ((TextView) list.getChildAt(0).findViewById(R.id.txt_name_left)).getText().toString());
        // Tapping the left album's author picture opens that author's profile and passes the
        // nickname.
        list.getChildAt(0).findViewById(R.id.img_user_left).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("Ann", profile.getStringExtra("nickName"));
    }

    @Test
    public void pullToRefreshAndLoadMore() throws Exception {
        String[] ann = NetTestServer.user("Ann");
        // 31 posts is one more than a page of 30, so a second page exists to load.
        for (int i = 0; i < 31; i++) NetTestServer.post(ann[1], "Album " + i, true);
        start();
        ListView list = waitForRows(tab(DiscoverFragment.class), 15); // a page of 30 albums, two a row
        NetTestServer.post(ann[1], "Newest", true);
        // A new post followed by pull-to-refresh must put the newest album first in row 0.
        pull(list);
        waitFor(() -> "Newest".equals(((DiscoverAblumInfo) ((List<?>) inner(list).getItem(0)).get(0)).title));

        NetTestServer.post(ann[1], "Newer", true);
        NetTestServer.networkDown(true); // the next page fails
        try {
            // Scrolling to the last row and stopping is what asks for the next page. The scroll
            // listener is called by hand so the stop is seen at once.
            list.setSelection(list.getCount() - 1);
            idle();
            shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitFor(() -> main.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            NetTestServer.networkDown(false);
        }
        list.setSelection(list.getCount() - 1); // and is asked for again
        idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // After the refresh, the first page holds Newest and 29 older albums. The next page brings
        // the 2 left over, which is one row more: 15 + 1 = 16.
        waitForRows(tab(DiscoverFragment.class), 16);
        Set<String> seen = new HashSet<String>(); // mixid keeps the next page where it was: no album twice
        for (int i = 0; i < inner(list).getCount(); i++) {
            for (Object album : (List<?>) inner(list).getItem(i)) assertTrue(seen.add(((DiscoverAblumInfo) album).contentid));
        }
    }

    @Test
    public void seenAlbumsAreReportedAndRememberedAcrossARestart() throws Exception {
        signIn("Me");
        String[] ann = NetTestServer.user("Ann");
        String lake = NetTestServer.post(ann[1], "Lake", true);
        start();
        ListView list = waitForRows(tab(DiscoverFragment.class), 1);
        // A stopped scroll reports the visible albums as seen, so the server's view count goes
        // from 0 to 1.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> views(lake) == 1);

        // Destroying the activity and clearing the in-memory user looks like a restart to the app.
        // The preferences survive.
        controller.pause().stop().destroy();
        UserManager.getInstance().destory(); // the signed-in user is read back from the preferences
        start();
        assertTrue(UserManager.getInstance().isLoginSuccess());
        list = waitForRows(tab(DiscoverFragment.class), 1);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The same album is scrolled past again but is remembered as seen, so the count must stay
        // at 1.
        settle();
        assertEquals(1, views(lake));
    }

    @Test
    public void followTabAsksToSignInThenShowsTheFollowedUsersAlbums() throws Exception {
        String[] bob = NetTestServer.user("Bob");
        NetTestServer.post(bob[1], "Bob's garden", true);
        String openid = UUID.randomUUID().toString();
        JSONObject me = new JSONObject(server.call("/users/login", null, "from", "3", "useropenid", openid, "username", "Me",
                "usersex", "1", "headimgurl", "")).getJSONObject("data");
        server.call("/profiles/follow", me.getString("token"), "uid", bob[0], "isStar", "0");
        // The other user following back makes the unread follow message that lights the red dot at
        // the end.
        server.call("/profiles/follow", bob[1], "uid", me.getString("uid"), "isStar", "0");
        LoginManager.setAccount(new JSONObject().put("id", openid).put("name", "Me").put("gender", "male").put("locale", "en_US").put("picture", picture()));
        start();
        FollwoFragment follow = tab(FollwoFragment.class);
        View login = follow.getView().findViewById(R.id.login_view);
        assertEquals(View.VISIBLE, login.getVisibility());

        login.findViewById(R.id.img_facebook).performClick();
        waitFor(() -> UserManager.getInstance().isLoginSuccess());
        ListView list = waitForRows(follow, 1);
        assertEquals(View.GONE, login.getVisibility());
        assertFollowListIsOnly(list, "Bob's garden");
        waitFor(() -> main.findViewById(R.id.redPoint).getVisibility() == View.VISIBLE); // Bob's follow is unread
    }

    @Test
    public void signInWithFacebookFromTheProfileTab() throws Exception {
        LoginManager.setAccount(new JSONObject().put("id", "fb-1").put("name", "Fay").put("gender", "female").put("locale", "en_US").put("picture", picture()));
        start();
        ProfileFragment profile = tab(ProfileFragment.class);
        View login = profile.getView().findViewById(R.id.login_view);
        // In the default US locale the QQ button is hidden; the Chinese-locale test checks the
        // reverse.
        assertEquals(View.GONE, login.findViewById(R.id.img_qq).getVisibility());
        login.findViewById(R.id.img_facebook).performClick();
        waitFor(() -> UserManager.getInstance().isLoginSuccess());
        assertEquals("3", UserManager.getInstance().getCurrentUser().userfrom);
        TextView name = (TextView) profile.getView().findViewById(R.id.txt_username);
        waitFor(() -> "Fay".equals(name.getText().toString()));
        assertEquals(View.GONE, login.getVisibility());
    }

    @Test
    public void signInWithQQInTheChineseLocale() throws Exception {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        Tencent.setAccount("qq-1", "小青", "男", "");
        start();
        View login = tab(FollwoFragment.class).getView().findViewById(R.id.login_view);
        assertEquals(View.GONE, login.findViewById(R.id.img_facebook).getVisibility());
        login.findViewById(R.id.img_qq).performClick();
        waitFor(() -> UserManager.getInstance().isLoginSuccess());
        // The platform codes in these tests are "2" for QQ, "3" for Facebook and "1" for WeChat.
        assertEquals("2", UserManager.getInstance().getCurrentUser().userfrom);
        waitFor(() -> login.getVisibility() == View.GONE);
    }

    @Test
    public void signInWithWeChat() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // A package named com.tencent.mm makes the app find WeChat installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        String openid = UUID.randomUUID().toString();
        String token = new JSONObject(server.call("/users/login", null, "from", "1", "useropenid", openid, "username", "Wei",
                "usersex", "2", "headimgurl", "")).getJSONObject("data").getString("token");
        String[] bob = NetTestServer.user("Bob");
        NetTestServer.post(bob[1], "Bob's garden", true);
        server.call("/profiles/follow", token, "uid", bob[0], "isStar", "0");
        WXAPIFactory.setAccount(new JSONObject().put("openid", openid).put("nickname", "Wei").put("sex", 2).put("headimgurl", ""));
        start();
        FollwoFragment follow = tab(FollwoFragment.class);
        follow.getView().findViewById(R.id.img_weixin).performClick();
        idle();
        Intent wx = shadowOf(main).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        // The WeChat callback activity is run by hand with the intent the app started, standing
        // for the return from WeChat.
        Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertFalse(sent.hasExtra("user_info")); // the WeChat account stays inside the app
        }
        waitFor(() -> UserManager.getInstance().isLoginSuccess());
        assertEquals("1", UserManager.getInstance().getCurrentUser().userfrom);
        assertEquals("Wei", UserManager.getInstance().getCurrentUser().uname);
        assertFollowListIsOnly(waitForRows(follow, 1), "Bob's garden"); // only the tab that started the sign-in took it
    }

    @Test
    public void cancelledSignInLeavesTheAppSignedOut() throws Exception {
        start();
        View login = tab(FollwoFragment.class).getView().findViewById(R.id.login_view);
        login.findViewById(R.id.img_facebook).performClick(); // no account on the stand-in: the user cancels
        settle();
        assertFalse(UserManager.getInstance().isLoginSuccess());
        assertEquals(View.VISIBLE, login.getVisibility());
        // Any dialog shown for the sign-in must be closed, or may never have been shown.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void redDotForUnreadMessagesIsClearedByOpeningMessages() throws Exception {
        String[] me = signIn("Me");
        String lake = NetTestServer.post(me[1], "Lake", true);
        String[] ann = NetTestServer.user("Ann");
        // Another user's like on the signed-in user's album is the unread message.
        server.call("/likes/add", ann[1], "contentid", lake);
        start();
        View redPoint = main.findViewById(R.id.redPoint);
        waitFor(() -> redPoint.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.message).performClick();
        // The dot clears on the tap itself, before the messages screen runs.
        assertEquals(View.GONE, redPoint.getVisibility());
        assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsShowTheVersionAndSignOut() throws Exception {
        String token = signIn("Me")[1];
        start();
        main.findViewById(R.id.setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertTrue(((TextView) setting.findViewById(R.id.txt_current_version)).getText().toString().endsWith(version));
        setting.findViewById(R.id.ly_login).performClick();
        // In the confirm dialog, the negative button is the one that signs out.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        settle();
        assertFalse(UserManager.getInstance().isLoginSuccess());
        waitFor(() -> server.call("/users/me", token).contains("\"code\":401")); // the server drops the token
        assertEquals(main.getString(R.string.login), ((TextView) setting.findViewById(R.id.txt_login)).getText().toString());
        assertEquals(View.VISIBLE, tab(FollwoFragment.class).getView().findViewById(R.id.login_view).getVisibility());
        assertEquals(View.VISIBLE, tab(ProfileFragment.class).getView().findViewById(R.id.login_view).getVisibility());
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        start();
        // The first back press only shows a toast. A second press, sent at once here, finishes the
        // activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void myTestActivityShowsTheHotAndFollowLists() throws Exception {
        String[] me = signIn("Me");
        String[] bob = NetTestServer.user("Bob");
        NetTestServer.post(bob[1], "Bob's garden", true);
        NetTestServer.post(NetTestServer.user("Ann")[1], "Lake", true);
        // The follow is made on the server before the activity starts, so both lists come from its
        // first requests.
        server.call("/profiles/follow", me[1], "uid", bob[0], "isStar", "0");
        MyTestActivity test = Robolectric.buildActivity(MyTestActivity.class).setup().get();
        ListView hot = (ListView) test.findViewById(R.id.listview1);
        ListView follow = (ListView) test.findViewById(R.id.listview2);
        waitFor(() -> hot.getAdapter() != null && follow.getAdapter() != null);
        assertEquals("Lake", ((DiscoverAblumInfo) ((List<?>) hot.getAdapter().getItem(0)).get(0)).title);
        assertFollowListIsOnly(follow, "Bob's garden");
    }

    @Test
    public void aPushMessageReachesTheAppsHandler() throws Exception {
        start();
        assertNotNull(MainActivity.getHandler());
        MiPushMessage message = new MiPushMessage();
        message.setContent("Ann liked your album");
        // A pass-through message goes to the app's handler, which shows its content as a toast.
        message.setPassThrough(1);
        assertTrue(com.xiaomi.mipush.sdk.MiPushClient.deliverMessage(main, message));
        settle();
        assertEquals("Ann liked your album", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------

    private void start() throws Exception {
        // Keeps controller and main so the tests can read the screen and destroy it for a restart.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        settle();
    }


    private static JSONObject picture() throws Exception {
        return new JSONObject().put("data", new JSONObject().put("url", ""));
    }

    /**
     * Reads post_views for the post without a token.
     */
    private int views(String contentid) throws Exception {
        return new JSONObject(server.call("/posts/info", null, "contentid", contentid)).getJSONObject("data")
                .getJSONObject("counter").getJSONObject("data").getInt("post_views");
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T tab(Class<T> type) {
        // Entries in the fragment list may be null, hence the check. The class must match exactly,
        // so subclasses do not count.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getClass() == type) return (T) f;
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** The follow list holds just this one album: each sign-in loads it once. */
    private static void assertFollowListIsOnly(ListView list, String title) {
        assertEquals(1, inner(list).getCount());
        List<?> row = (List<?>) inner(list).getItem(0);
        assertEquals(1, row.size());
        assertEquals(title, ((DiscoverAblumInfo) row.get(0)).title);
    }

    /**
     * Waits until the tab's list has at least that many rows; inner(list) is null before the first
     * answer. It then settles so that answers still on the way are taken in too.
     */
    private ListView waitForRows(Fragment tab, int rows) throws Exception {
        ListView list = (ListView) tab.getView().findViewById(R.id.listview);
        waitFor(() -> inner(list) != null && inner(list).getCount() >= rows);
        settle();
        return list;
    }





}
