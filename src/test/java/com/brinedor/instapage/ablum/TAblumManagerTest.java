package com.brinedor.instapage.ablum;

import static com.brinedor.instapage.NetTestServer.await;
import static org.junit.Assert.assertEquals;

import com.brinedor.instapage.NetTestServer;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadNetClient;
import com.brinedor.instapage.server.InstaPageServer;
import com.loopj.android.http.AsyncHttpClient;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The album style catalogue the run gives the server, with the offline copy. */
@RunWith(RobolectricTestRunner.class)
public class TAblumManagerTest {

    private InstaPageServer server;
    private final List<ArrayList<TAbluminfoList>> got = new ArrayList<>();

    @Before
    public void setUp() {
        server = NetTestServer.get();
        // Drops the singleton so that no cached list from an earlier run is returned.
        TAblumManager.destory();
    }

    @Test
    public void albumStyleListAndItsOfflineCopyWhenTheServerIsDown() throws Exception {
        // {base} must come back as the server's own URL. The empty resid and the bare albums of
        // category 2 exercise the defaults checked in check.
        server.setAlbums("[{\"categoryid\":1,\"category\":\"Top\",\"albums\":[{\"albumid\":\"7\",\"title\":\"Trip\","
                + "\"zipUrl\":\"{base}/files/7.zip\",\"resid\":\"\",\"needReview\":0}]},"
                + "{\"categoryid\":2,\"category\":\"Love\",\"albums\":[{\"albumid\":\"8\",\"title\":\"Heart\"},{\"albumid\":\"9\"}]}]");
        TAblumManager.instance().requestOnlineAblumList(got::add);
        check(await(got, 1).get(0));

        AsyncHttpClient client = ReadNetClient.getClient();
        int closed;
        // Opening and closing a socket yields a port that nothing listens on.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        client.setProxy("127.0.0.1", closed); // nothing answers any more
        // No retries, so the failure returns promptly instead of waiting out retry delays.
        client.setMaxRetriesAndTimeout(0, 0);
        try {
            // Dropped again so the second request really goes to the network and has to fall back
            // to the offline copy.
            TAblumManager.destory();
            TAblumManager.instance().requestOnlineAblumList(got::add);
            // The offline copy must match the online list exactly, and a network_error toast is
            // shown.
            check(await(got, 2).get(1));
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        } finally {
            // The client is shared by every test, so the proxy and retry settings are restored
            // even when an assertion fails.
            client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            client.setMaxRetriesAndTimeout(5, 1500);
        }
    }

    private void check(ArrayList<TAbluminfoList> list) {
        assertEquals(2, list.size());
        assertEquals("Top", list.get(0).listName);
        BTAlbumModel trip = list.get(0).items.get(0);
        assertEquals("7", trip.albumId);
        assertEquals(server.url("7.zip"), trip.zipUrl);
        // An empty resid is read as 1.0.
        assertEquals("1.0", trip.resid);
        assertEquals(2, list.get(1).items.size());
        // themeType follows the categoryid, which is 2 here.
        assertEquals(2, list.get(1).items.get(1).themeType);
    }
}
