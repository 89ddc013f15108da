package com.brinedor.instapage.jscode;

import static com.brinedor.instapage.NetTestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinedor.instapage.NetTestServer;
import com.brinedor.instapage.commend.CommendAblumInfoList;
import com.brinedor.instapage.profile.UserManager;
import com.brinedor.instapage.server.InstaPageServer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommendManagerTest {

    private InstaPageServer server;
    private String[] bob;
    private String post;
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = NetTestServer.get();
        UserManager.getInstance().destory();
        bob = NetTestServer.user("Bob");
        post = NetTestServer.post(bob[1], "Bob's trip", true);
        JSONObject sns = new JSONObject().put("from", "2").put("usersex", 2).put("username", "Ann")
                .put("useropenid", UUID.randomUUID().toString()).put("headimgurl", "");
        UserManager.getInstance().loginBySnsInfo(sns, (ok, h) -> got.add(ok));
        await(got, 1).clear();
    }

    private JSWebAblumInfo info() {
        CommendManager.getInstance().requestJSWebAblumInfo(post, got::add);
        return (JSWebAblumInfo) await(got, got.size() + 1).get(got.size() - 1);
    }

    @Test
    public void postInfoWithLikeStateLikeAndUnlike() {
        JSWebAblumInfo before = info();
        assertEquals("Bob's trip", before.title);
        assertEquals("Bob", before.userInfo.uname);
        assertEquals("0", before.isLiked);

        CommendManager.getInstance().sendLikeRequest(1, post, (ok, h) -> got.add(ok));
        assertEquals(true, await(got, 2).get(1));
        JSWebAblumInfo liked = info();
        assertEquals("1", liked.isLiked);
        assertEquals("1", liked.dataInfo.postLikes);

        CommendManager.getInstance().sendLikeRequest(0, post, (ok, h) -> got.add(ok));
        assertEquals(true, await(got, 4).get(3));
        assertEquals("0", info().isLiked);
    }

    @Test
    public void commentReplyListDeleteAndReport() throws Exception {
        CommendManager cm = CommendManager.getInstance();
        String bobs = new JSONObject(server.call("/comments/add", bob[1], "contentid", post, "cbody", "come along"))
                .getJSONObject("data").getString("cid");
        cm.sendCommendMessage(post, "nice", "", "", "", "", (ok, h) -> got.add(ok));
        await(got, 1);
        cm.sendCommendMessage(post, "sure", bobs, "", "", "", (ok, h) -> got.add(ok)); // a reply to Bob
        await(got, 2);

        cm.cursor = cm.total = cm.mixid = 0;
        cm.requestCommendData(post, got::add);
        ArrayList<CommendAblumInfoList> list = (ArrayList<CommendAblumInfoList>) await(got, 3).get(2);
        assertEquals(3, list.size());
        CommendAblumInfoList reply = list.get(0);
        assertEquals("sure", reply.body);
        assertEquals("come along", reply.rebody);
        assertEquals("Bob", reply.reuserinfo.uname);
        assertEquals("1", reply.isOwner);
        assertEquals("1", list.get(2).isHost);

        cm.deleteCommend(list.get(1).cid, got::add);
        assertEquals(true, await(got, 4).get(3));
        cm.cursor = cm.total = cm.mixid = 0;
        cm.requestCommendData(post, got::add);
        assertEquals(2, ((List<?>) await(got, 5).get(4)).size());

        cm.reportCommend(post, got::add);
        assertEquals(true, await(got, 6).get(5));
        assertEquals(1, server.reports(post));

        UserManager.getInstance().loginoutUser(); // signed out: the comment is refused and said so
        cm.sendCommendMessage(post, "again", "", "", "", "", (ok, h) -> got.add(ok));
        assertEquals(false, await(got, 7).get(6));
    }

    @Test
    public void jsEngineConfig() {
        server.setJsConfig("{\"jsVersion\":\"1.25\",\"zipUrl\":\"{base}/files/js/1.25.zip\",\"workshow\":\"\"}");
        JsCodeManager.getInstance().requestOnlineJsEngineConfig(() -> got.add(true));
        await(got, 1);
        assertEquals("1.25", JsCodeManager.getInstance().getServerJsEngineVersion());
        assertEquals(server.url("js/1.25.zip"), JsCodeManager.getInstance().getOnlineJsEngineZipUrl());
    }
}
