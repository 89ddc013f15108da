package com.brinedor.instapage.ablum;

import static com.brinedor.instapage.NetTestServer.await;
import static org.junit.Assert.assertEquals;

import com.brinedor.instapage.NetTestServer;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadNetClient;
import com.brinedor.instapage.music.BTMusicModel;
import com.brinedor.instapage.music.TMusicManager;
import com.brinedor.instapage.server.InstaPageServer;
import com.brinedor.instapage.template.TemplateManager;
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

/** The catalogues the run gives the server: album styles (with the offline copy), page templates, music. */
@RunWith(RobolectricTestRunner.class)
public class TAblumManagerTest {

    private InstaPageServer server;
    private final List<ArrayList<TAbluminfoList>> got = new ArrayList<>();

    @Before
    public void setUp() {
        server = NetTestServer.get();
        TAblumManager.destory();
    }

    @Test
    public void albumStyleListAndItsOfflineCopyWhenTheServerIsDown() throws Exception {
        server.setAlbums("[{\"categoryid\":1,\"category\":\"Top\",\"albums\":[{\"albumid\":\"7\",\"title\":\"Trip\","
                + "\"zipUrl\":\"{base}/files/7.zip\",\"resid\":\"\",\"needReview\":0}]},"
                + "{\"categoryid\":2,\"category\":\"Love\",\"albums\":[{\"albumid\":\"8\",\"title\":\"Heart\"},{\"albumid\":\"9\"}]}]");
        TAblumManager.instance().requestOnlineAblumList(got::add);
        check(await(got, 1).get(0));

        AsyncHttpClient client = ReadNetClient.getClient();
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        client.setProxy("127.0.0.1", closed); // nothing answers any more
        client.setMaxRetriesAndTimeout(0, 0);
        try {
            TAblumManager.destory();
            TAblumManager.instance().requestOnlineAblumList(got::add);
            check(await(got, 2).get(1));
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        } finally {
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
        assertEquals("1.0", trip.resid);
        assertEquals(2, list.get(1).items.size());
        assertEquals(2, list.get(1).items.get(1).themeType);
    }

    @Test
    public void pageTemplatesForAnAlbum() throws Exception {
        server.setPages("7", "[{\"categoryid\":3,\"category\":\"Two\",\"pages\":[{\"id\":31,\"icon\":\"a\",\"imgNum\":2}]},"
                + "{\"categoryid\":4,\"category\":\"Three\",\"pages\":[{\"id\":41,\"imgNum\":3},{\"id\":42,\"imgNum\":3}]}]");
        TemplateManager.getInstance().requestOnlineTemplates("7", -1, got::add);
        ArrayList<TAbluminfoList> all = await(got, 1).get(0);
        assertEquals(2, all.size());
        assertEquals("7", all.get(1).jsonObjects.get(1).getString("albumid"));
        assertEquals(4, all.get(1).jsonObjects.get(1).getInt("themeType"));
        TemplateManager.getInstance().requestOnlineTemplates("7", 3, got::add); // pages for three photos
        ArrayList<TAbluminfoList> three = await(got, 2).get(1);
        assertEquals(1, three.size());
        assertEquals(41, three.get(0).jsonObjects.get(0).getInt("id"));
    }

    @Test
    public void musicListAndSearch() {
        server.setMusics("[{\"categoryid\":5,\"category\":\"Pop\",\"musics\":[{\"id\":\"m1\",\"title\":\"Rain song\",\"singer\":\"A\","
                + "\"url\":\"{base}/files/m1.mp3\"},{\"id\":\"m2\",\"title\":\"Sun\",\"singer\":\"Rainer\"},{\"id\":\"m3\",\"title\":\"Sky\"}]}]");
        TMusicManager.instance().requestOnlineData(got::add);
        TAbluminfoList pop = await(got, 1).get(0).get(0);
        assertEquals("Pop", pop.getMuiscTypeName());
        assertEquals(3, pop.getMusicItemCount());
        assertEquals(server.url("m1.mp3"), pop.musicItems.get(0).musicUrl);
        assertEquals(5, pop.musicItems.get(2).themeType);

        List<ArrayList<BTMusicModel>> found = new ArrayList<>();
        TMusicManager.instance().searchMusic("rain", found::add); // title or singer
        ArrayList<BTMusicModel> rain = await(found, 1).get(0);
        assertEquals(2, rain.size());
        assertEquals("Rain song", rain.get(0).songName);
        assertEquals("Rainer", rain.get(1).singerName);
    }
}
