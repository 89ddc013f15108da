package com.brinedor.instapage.profile;

import static com.brinedor.instapage.NetTestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinedor.instapage.NetTestServer;
import com.brinedor.instapage.server.InstaPageServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    private InstaPageServer server;

    @Before
    public void setUp() {
        server = NetTestServer.get();
        UserManager.getInstance().destory();
    }

    /** Signs in through UserManager as the login views do; returns the new uid. */
    static String signIn(String name, String openid) throws Exception {
        JSONObject sns = new JSONObject().put("from", "2").put("usersex", 1).put("username", name)
                .put("useropenid", openid).put("headimgurl", "http://img/" + name + ".png");
        List<Boolean> got = new ArrayList<>();
        UserManager.getInstance().loginBySnsInfo(sns, (ok, handle) -> got.add(ok));
        assertTrue(await(got, 1).get(0));
        return UserManager.getInstance().getUserId();
    }

    static String signIn(String name) throws Exception {
        return signIn(name, UUID.randomUUID().toString());
    }

    @Test
    public void signInWithPlatformProfileStaysSignedInUntilLogout() throws Exception {
        String openid = UUID.randomUUID().toString();
        String uid = signIn("Ann", openid);
        BTUserInfo user = UserManager.getInstance().getCurrentUser();
        assertEquals("2", user.userfrom);
        assertEquals("Ann", user.uname);
        String token = user.userAccesstoken, device = UserManager.getUUID();

        UserManager.getInstance().destory(); // as after a restart: read back from the preferences
        assertTrue(UserManager.getInstance().isLoginSuccess());
        assertEquals(uid, UserManager.getInstance().getUserId());
        assertEquals(token, UserManager.getInstance().getCurrentUser().userAccesstoken);
        assertEquals(device, UserManager.getUUID());
        List<JSONObject> me = new ArrayList<>();
        UserManager.getInstance().requestUserInfo(me::add); // the auth header names this user
        assertEquals(uid, await(me, 1).get(0).getString("uid"));

        assertEquals(uid, signIn("Ann", openid)); // same platform and open id: the same user

        UserManager.getInstance().loginoutUser(); // the server drops the token
        for (int i = 0; i < 100 && server.call("/users/me", token).contains("\"code\":200"); i++) Thread.sleep(20);
        assertTrue(server.call("/users/me", token).contains("\"code\":401"));
        UserManager.getInstance().destory();
        assertFalse(UserManager.getInstance().isLoginSuccess());
    }

    @Test
    public void userInfoAndItsEditsWithAvatar() throws Exception {
        String uid = signIn("Ann");
        UserManager um = UserManager.getInstance();
        List<Object> got = new ArrayList<>();
        um.sendEditorUserInfo("uname", "Anna", got::add);
        await(got, 1);
        um.sendEditorUserInfo("desc", "hello", got::add);
        await(got, 2);
        um.sendEditorUserInfo("gender", "2", got::add);
        await(got, 3);
        byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
        InputStream icon = new ByteArrayInputStream(png);
        um.sendEditorUserInfo("iconFile", icon, got::add);
        BTUserInfo edited = (BTUserInfo) await(got, 4).get(3);
        assertEquals("Anna", edited.uname);
        assertEquals("hello", edited.desc);
        assertEquals("2", edited.gender);
        assertTrue(edited.icon.startsWith(server.baseUrl()));
        try (InputStream in = new URL(edited.icon).openStream()) {
            assertEquals(new String(png, "ISO-8859-1"), new String(in.readAllBytes(), "ISO-8859-1"));
        }
        assertEquals(edited.icon, um.getCurrentUser().icon);

        List<TUserInfoList> info = new ArrayList<>();
        um.requestUserInfoCall(uid, info::add);
        TUserInfoList profile = await(info, 1).get(0);
        assertEquals(1, profile.isMe);
        assertEquals("Anna", profile.userInfo.uname);
        assertEquals("hello", profile.userInfo.desc);
    }

    @Test
    public void myAlbumsPagedPrivateDeleteAndEdit() throws Exception {
        String uid = signIn("Ann");
        String token = UserManager.getInstance().getCurrentUser().userAccesstoken;
        String first = NetTestServer.post(token, "one", true);
        NetTestServer.post(token, "two", true);
        String third = NetTestServer.post(token, "three", true);
        server.call("/posts/publics", token, "contentid", first, "public", "0"); // what ProfileFragment's menu posts

        UserManager um = UserManager.getInstance();
        um.limit = 2;
        List<Object> got = new ArrayList<>();
        um.cursor = 0;
        um.mixid = 0;
        um.requsetMyAlbumls(uid, (items, isMe) -> { got.add(items); got.add(isMe); });
        await(got, 2);
        assertEquals(1, got.get(1));
        assertEquals("three", ((List<ProfileAblumInfoList>) got.get(0)).get(0).title);
        assertNotEquals(0, um.cursor); // more pages
        um.requsetMyAlbumls(uid, (items, isMe) -> got.add(items));
        List<ProfileAblumInfoList> last = (List<ProfileAblumInfoList>) await(got, 3).get(2);
        assertEquals("one", last.get(0).title);
        assertEquals("0", last.get(0).isPublic);
        assertEquals(0, um.cursor); // no more

        List<JSONObject> edit = new ArrayList<>();
        um.editMyAlbum(third, edit::add);
        JSONObject data = await(edit, 1).get(0).getJSONObject("data");
        assertEquals(third, data.getString("contentid"));
        assertEquals("7", new JSONObject(data.getString("body")).getString("albumId"));

        List<Boolean> deleted = new ArrayList<>();
        um.requestDeleteItem(third, deleted::add);
        assertTrue(await(deleted, 1).get(0));

        signIn("Bob"); // another user sees the public ones only, and cannot delete them
        um.limit = 30;
        um.restCursorTotal(uid);
        um.requsetMyAlbumls(uid, (items, isMe) -> { got.add(items); got.add(isMe); });
        await(got, 5);
        assertEquals(0, got.get(4));
        assertEquals(1, ((List<ProfileAblumInfoList>) got.get(3)).size());
        um.requestDeleteItem(first, deleted::add);
        assertFalse(await(deleted, 2).get(1));
        um.editMyAlbum(first, edit::add);
        assertNull(await(edit, 2).get(1));
    }

    @Test
    public void followThenFansAndStarsLists() throws Exception {
        String bob = signIn("Bob");
        String ann = signIn("Ann");
        UserManager um = UserManager.getInstance();
        List<Object> got = new ArrayList<>();
        um.requestFollow(0, bob, (ok, h) -> got.add(ok));
        assertEquals(true, await(got, 1).get(0));
        um.requestUserInfoCall(bob, got::add);
        TUserInfoList bobInfo = (TUserInfoList) await(got, 2).get(1);
        assertEquals(1, bobInfo.isStar);
        assertEquals("1", bobInfo.fansNum);

        FollowManager fm = FollowManager.getInstance();
        fm.setCursor(0);
        fm.setIsFans(true);
        fm.requestFollow(bob, got::add);
        List<FollowManager.FollowInfo> fans = (List<FollowManager.FollowInfo>) await(got, 3).get(2);
        assertEquals(1, fans.size());
        assertEquals(ann, fans.get(0).getUid());
        assertTrue(fans.get(0).isMale());
        fm.requestFollow(bob, got::add); // past the total: no more pages
        assertNull(await(got, 4).get(3));

        fm.setCursor(0);
        fm.setIsFans(false);
        fm.requestFollow(ann, got::add);
        List<FollowManager.FollowInfo> stars = (List<FollowManager.FollowInfo>) await(got, 5).get(4);
        assertEquals("Bob", stars.get(0).getNickName());
        assertTrue(stars.get(0).isFollowed());

        um.requestFollow(1, bob, (ok, h) -> got.add(ok)); // isStar 1: stop following
        await(got, 6);
        um.requestUserInfoCall(bob, got::add);
        assertEquals(0, ((TUserInfoList) await(got, 7).get(6)).isStar);
    }

    @Test
    public void notificationsUnreadReplyAndDelete() throws Exception {
        String[] bob = NetTestServer.user("Bob");
        signIn("Ann");
        String token = UserManager.getInstance().getCurrentUser().userAccesstoken;
        String post = NetTestServer.post(token, "mine", true);
        server.call("/likes/add", bob[1], "contentid", post);
        server.call("/comments/add", bob[1], "contentid", post, "cbody", "nice", "recid", "");

        List<Object> got = new ArrayList<>();
        UserManager.getInstance().requestUnReadMessage((ok, num) -> { got.add(ok); got.add(num); });
        await(got, 2);
        assertEquals(true, got.get(0));
        assertEquals(2, got.get(1));

        MessageManager mm = MessageManager.getInstance(RuntimeEnvironment.getApplication());
        mm.setCursor(0);
        mm.requsetMyMessages(got::add);
        List<MessageManager.MessageInfo> messages = (List<MessageManager.MessageInfo>) await(got, 3).get(2);
        assertEquals(2, messages.size());
        MessageManager.MessageInfo comment = messages.get(0);
        assertEquals("comment", comment.getAction());
        assertEquals("nice", comment.getContent());
        assertEquals("Bob", comment.getUserName());
        assertEquals(post, comment.getContentId());
        assertEquals("like", messages.get(1).getAction());
        UserManager.getInstance().requestUnReadMessage((ok, num) -> got.add(num));
        assertEquals(0, await(got, 4).get(3)); // the list has read them

        mm.postMyMessages(got::add, comment, "thanks");
        assertEquals(true, await(got, 5).get(4));
        assertTrue(server.call("/notifications/list", bob[1]).contains("\"action\":\"reply\""));

        mm.deletetMyMessage(messages.get(1).getMessageId(), got::add);
        assertEquals(true, await(got, 6).get(5));
        mm.setCursor(0);
        mm.requsetMyMessages(got::add);
        assertEquals(1, ((List<?>) await(got, 7).get(6)).size());
    }

    @Test
    public void wrongOrMissingTokenIsRefused() throws Exception {
        signIn("Ann");
        UserManager.getInstance().getCurrentUser().userAccesstoken = "wrong";
        List<Object> got = new ArrayList<>();
        UserManager.getInstance().requestUnReadMessage((ok, num) -> got.add(ok));
        UserManager.getInstance().requestUserInfo(got::add);
        UserManager.getInstance().sendEditorUserInfo("uname", "Eve", got::add);
        await(got, 3); // the three answers come in any order
        assertTrue(got.remove(Boolean.FALSE));
        assertNull(got.get(0));
        assertNull(got.get(1));

        UserManager.getInstance().loginoutUser();
        MessageManager mm = MessageManager.getInstance(RuntimeEnvironment.getApplication());
        mm.setCursor(0);
        mm.requsetMyMessages(got::add);
        assertNull(await(got, 3).get(2));
    }
}
