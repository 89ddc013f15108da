package com.brinedor.instapage.Utils;

import static org.junit.Assert.assertEquals;

import com.brinedor.instapage.NetTestServer;
import com.brinedor.instapage.profile.ProfileJobs;
import com.brinedor.instapage.profile.UserManager;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadNetClientTest {

	/** The shared client carries auth while someone is signed in and none after the sign-out. */
	@Test
	public void secretHeadersFollowTheSignedInUser() throws Exception {
		// Starts the shared test server, which the sign-in below needs.
		NetTestServer.get();
		// Synchronized because the capture handler runs on the HTTP server's threads.
		final List<String> auths = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 picks a free port. This server only records each request's auth header, or null
		// when there is none.
		HttpServer capture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		capture.createContext("/", ex -> {
			auths.add(ex.getRequestHeaders().getFirst("auth"));
			// A length of -1 sends no body, so the response completes at once.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		capture.start();
		String url = "http://127.0.0.1:" + capture.getAddress().getPort() + "/";
		try {
			String token = ProfileJobs.signIn("Me")[1];
			send(url);
			UserManager.getInstance().loginoutUser();
			send(url);
			// One entry per request, in order: the token while signed in, then null after the
			// sign-out.
			assertEquals(Arrays.asList(token, null), auths);
		} finally {
			capture.stop(0);
		}
	}

	private static void send(String url) {
		final List<Integer> got = new ArrayList<Integer>();
		// The header is applied again before each request, so the second call shows its effect
		// with nobody signed in.
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		ReadNetClient.getClient().get(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, String body) {
				got.add(status);
			}

			@Override
			public void onFailure(int status, Header[] headers, String body, Throwable e) {
				got.add(status);
			}
		});
		// Waits for the single callback, success or failure, so the second request cannot overtake
		// the first.
		NetTestServer.await(got, 1);
	}
}
