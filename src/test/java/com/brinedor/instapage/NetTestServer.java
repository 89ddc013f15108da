package com.brinedor.instapage;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brinedor.instapage.Utils.ReadNetClient;
import com.brinedor.instapage.server.InstaPageServer;
import com.loopj.android.http.AsyncHttpClient;

import java.net.ServerSocket;
import java.util.List;
import java.util.UUID;

import org.apache.http.conn.params.ConnRoutePNames;
import org.json.JSONObject;

/** One server stand-in per test sandbox; Constants reads its address from "instapage.server" when first used. */
public class NetTestServer {

    private static InstaPageServer server;

    public static synchronized InstaPageServer get() {
        // Started once and kept in a static field, so every test in the sandbox shares one server
        // and its data.
        if (server == null) {
            try {
                server = InstaPageServer.start(null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // Set before anything reads Constants. The check below fails loudly if Constants was
            // already loaded with another address.
            System.setProperty("instapage.server", server.baseUrl());
        }
        if (!Constants.SERVER_URL.equals(server.baseUrl())) {
            throw new IllegalStateException("Constants was read before NetTestServer.get(): call it first in tests that reach the network");
        }
        return server;
    }

    /** Idles the main looper until the list holds n answers. */
    public static <T> List<T> await(List<T> got, int n) {
        // Up to 500 × 20 ms, about ten seconds, before failing.
        for (int i = 0; i < 500 && got.size() < n; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (got.size() < n) throw new AssertionError("no answer from the server stand-in");
        return got;
    }

    /** The network goes down (the app's client is sent to a closed port, with no retries) or comes back. */
    public static void networkDown(boolean down) throws Exception {
        AsyncHttpClient client = ReadNetClient.getClient();
        if (down) {
            int closed;
            // The port is bound and then closed at once. Nothing listens there, so every request
            // through the proxy is refused.
            try (ServerSocket socket = new ServerSocket(0)) {
                closed = socket.getLocalPort();
            }
            client.setProxy("127.0.0.1", closed);
            // With no retries, the failure reaches the app at once.
            client.setMaxRetriesAndTimeout(0, 0);
        } else {
            client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            // Restores the library's default of 5 retries, 1500 ms apart.
            client.setMaxRetriesAndTimeout(5, 1500);
        }
    }

    /** Signs a user in on the server directly (another person than the app's user); returns {uid, token}. */
    public static String[] user(String name) throws Exception {
        // A random openid on each call keeps users with the same name apart.
        JSONObject d = new JSONObject(get().call("/users/login", null, "from", "2", "useropenid", UUID.randomUUID().toString(),
                "username", name, "usersex", "1", "headimgurl", "")).getJSONObject("data");
        return new String[] { d.getString("uid"), d.getString("token") };
    }

    /** Publishes a post as token, as the album editor's upload does; returns its contentid. */
    public static String post(String token, String title, boolean isPublic) throws Exception {
        // The body is JSON text nested as a string inside params, which is itself sent as a
        // string.
        JSONObject params = new JSONObject().put("title", title).put("albumid", "7").put("isPublic", isPublic ? "1" : "0")
                .put("body", "{\"albumId\":\"7\",\"page\":[]}");
        return new JSONObject(get().call("/posts/upload", token, "params", params.toString())).getJSONObject("data").getString("contentid");
    }
}
