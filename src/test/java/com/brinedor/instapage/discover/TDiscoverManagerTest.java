package com.brinedor.instapage.discover;

import static com.brinedor.instapage.NetTestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinedor.instapage.NetTestServer;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadNetClient;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TDiscoverManagerTest {

    private InstaPageServer server;

    @Before
    public void setUp() {
        server = NetTestServer.get();
        UserManager.getInstance().destory();
        ReadNetClient.getClient().removeAllHeaders(); // a fresh start: no one's token on the shared client
    }

    private List<ArrayList<DiscoverAblumInfo>> page(TDiscoverManager m, boolean isFollow, List<ArrayList<DiscoverAblumInfo>> got) {
        int n = got.size() + 1;
        m.requestOnlineData(isFollow, got::add);
        return await(got, n);
    }

    @Test
    public void hotListAndFollowedTimelinePagedAndBrowsed() throws Exception {
        String[] bob = NetTestServer.user("Bob"), carl = NetTestServer.user("Carl");
        String b1 = NetTestServer.post(bob[1], "b1", true);
        NetTestServer.post(carl[1], "c1", true);
        NetTestServer.post(bob[1], "b2", false);
        String b3 = NetTestServer.post(bob[1], "b3", true);

        TDiscoverManager hot = TDiscoverManager.instance();
        hot.limit = 2;
        List<ArrayList<DiscoverAblumInfo>> got = new ArrayList<>();
        page(hot, false, got);
        assertEquals("b3", got.get(0).get(0).title);
        assertEquals("c1", got.get(0).get(1).title);
        assertEquals("Bob", got.get(0).get(0).userInfo.uname);
        assertTrue(hot.total >= 3);
        NetTestServer.post(carl[1], "newer", true); // mixid keeps the next page where it was
        page(hot, false, got);
        assertEquals("b1", got.get(1).get(0).title);

        JSONObject sns = new JSONObject().put("from", "3").put("usersex", 2).put("username", "Ann")
                .put("useropenid", UUID.randomUUID().toString()).put("headimgurl", "");
        List<Object> done = new ArrayList<>();
        UserManager.getInstance().loginBySnsInfo(sns, (ok, h) -> done.add(ok));
        await(done, 1);
        UserManager.getInstance().requestFollow(0, bob[0], (ok, h) -> done.add(ok));
        assertEquals(true, await(done, 2).get(1));
        TDiscoverManager timeline = TDiscoverManager.instance();
        timeline.limit = 1;
        page(timeline, true, got);
        page(timeline, true, got);
        assertEquals("b3", got.get(2).get(0).title);
        assertEquals("b1", got.get(3).get(0).title);
        assertEquals(2, timeline.total); // Bob's public posts only

        timeline.sendBrowseAblumInfo(b1 + "," + b3, null);
        for (int i = 0; i < 100 && !server.call("/posts/info", null, "contentid", b3).contains("\"post_views\":\"1\""); i++) Thread.sleep(20);
        assertTrue(server.call("/posts/info", null, "contentid", b1).contains("\"post_views\":\"1\""));
    }

    @Test
    public void timelineWithoutSignInIsRefusedWithNetworkErrorToast() {
        List<ArrayList<DiscoverAblumInfo>> got = new ArrayList<>();
        page(TDiscoverManager.instance(), true, got);
        assertNull(got.get(0));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
