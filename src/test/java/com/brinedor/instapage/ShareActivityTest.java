package com.brinedor.instapage;

import static com.brinedor.instapage.jscode.JsWebActivityTest.open;
import static com.brinedor.instapage.jscode.JsWebActivityTest.signIn;
import static com.brinedor.instapage.jscode.JsWebActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.brinedor.instapage.profile.UserManager;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric tests of the share screen: every platform button with and without its app installed,
 * the system chooser, the copy button, and the screen opened after publishing.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	private String post, url;

	@Before
	public void setUp() throws Exception {
		String[] bob = NetTestServer.user("Bob");
		// Bob owns the post and Ann is signed in afterwards, so the share screen shows another
		// user's album.
		post = NetTestServer.post(bob[1], "Bob's trip", true);
		// The expected link is read from the server's post info, so every check compares against
		// the link the server hands out.
		url = new JSONObject(NetTestServer.get().call("/posts/info", null, "contentid", post)).getJSONObject("data").getString("url");
		signIn("Ann");
	}

	/** The share screen, opened from the album viewer's share button ("web"). */
	private ShareActivity openFromViewer() throws Exception {
		Activity viewer = open(post);
		viewer.findViewById(R.id.btn_share).performClick();
		// Reusing the intent the viewer started keeps the extras the viewer chose.
		Intent next = shadowOf(viewer).getNextStartedActivity();
		assertEquals("web", next.getStringExtra("shareType"));
		return Robolectric.buildActivity(ShareActivity.class, next).setup().get();
	}

	/** What the platform was last handed, the link in it ("" when nothing). */
	private static String lastShared(String platform) {
		// moments, qq and facebook are read from their own SDK records. Any other name is looked
		// up in ShareSDK's record, and the last match wins.
		if (platform.equals("moments")) {
			List<?> l = WXAPIFactory.getSentReqs();
			// Only the newest request counts, because earlier shares stay in the list across
			// clicks.
			return l.isEmpty() ? "" : ((WXWebpageObject) ((SendMessageToWX.Req) l.get(l.size() - 1)).message.mediaObject).webpageUrl;
		} else if (platform.equals("qq")) {
			List<android.os.Bundle> l = Tencent.getShared();
			return l.isEmpty() ? "" : l.get(l.size() - 1).getString("targetUrl");
		} else if (platform.equals("facebook")) {
			List<?> l = ShareDialog.getShared();
			return l.isEmpty() ? "" : ((com.facebook.share.model.ShareLinkContent) l.get(l.size() - 1)).getContentUrl().toString();
		}
		String got = "";
		for (HashMap<String, Object> s : ShareSDK.getShared()) {
			// url, titleUrl and text are joined so that a link in any one of them satisfies
			// contains(url).
			if (platform.equals(s.get("platform"))) got = s.get("url") + " " + s.get("titleUrl") + " " + s.get("text");
		}
		return got;
	}

	@Test
	public void sharesToEachPlatform() throws Exception {
		ShareSDK.setAccount("QZone", "ann");
		ShareSDK.setAccount("SinaWeibo", "ann");
		ShareSDK.setAccount("Twitter", "ann");
		Tencent.setAccount("qq-ann", "Ann", "女", "");
		LoginManager.setAccount(new JSONObject().put("id", "fb-ann").put("name", "Ann"));
		ShareActivity a = openFromViewer();
		Object[][] platforms = { { R.id.btn_weixin, "com.tencent.mm", "Wechat", true },
				{ R.id.btn_friend, "com.tencent.mm", "moments", false },
				{ R.id.btn_qq, "com.tencent.mobileqq", "qq", false }, { R.id.btn_qqone, "com.qzone", "QZone", true },
				{ R.id.btn_xinlang, "com.sina.weibo", "SinaWeibo", true },
				{ R.id.btn_facebook, "com.facebook.katana", "facebook", false },
				{ R.id.btn_tw, "com.twitter.android", "Twitter", true },
				{ R.id.btn_line, "jp.naver.line.android", "Line", true } };
		// With no app installed, a click must only toast app_no_have_install. Comparing with
		// before lets earlier shares stay recorded without failing the check.
		for (Object[] p : platforms) { // none of the apps is installed
			String before = lastShared((String) p[2]);
			// Reset so that the toast checked below comes from this click.
			ShadowToast.reset();
			a.findViewById((Integer) p[0]).performClick();
			assertEquals(a.getString(R.string.app_no_have_install), ShadowToast.getTextOfLatestToast());
			assertEquals(before, lastShared((String) p[2]));
		}
		// Packages are installed one row at a time. Wechat and moments share com.tencent.mm, so it
		// is already present by the moments click.
		for (Object[] p : platforms) {
			PackageInfo app = new PackageInfo();
			app.packageName = (String) p[1];
			shadowOf(a.getPackageManager()).installPackage(app);
			ShadowToast.reset();
			a.findViewById((Integer) p[0]).performClick();
			// Sharing may finish off the main thread, so waitUntil polls and idles the main
			// looper.
			waitUntil(() -> lastShared((String) p[2]).contains(url));
			// Only rows with p[3] true are checked for the share_completed toast.
			if ((Boolean) p[3]) {
				waitUntil(() -> a.getString(R.string.share_completed).equals(ShadowToast.getTextOfLatestToast()));
			}
		}

		a.findViewById(R.id.btn_more).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Check out my page: Bob's trip :" + url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void copiesTheLink() throws Exception {
		ShareActivity a = openFromViewer();
		a.findViewById(R.id.btn_copy).performClick();
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, cm.getText().toString());
		assertEquals(a.getString(R.string.already_copy_to_the_pasteboard), ShadowToast.getTextOfLatestToast());

		// This screen is built with only shareType and no link, so copying must toast
		// cannot_copy_to_the_pasteboard.
		ShareActivity none = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("shareType", "web")).setup().get();
		none.findViewById(R.id.btn_copy).performClick();
		assertEquals(a.getString(R.string.cannot_copy_to_the_pasteboard), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareScreenAfterPublishing() throws Exception {
		Bitmap cover = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
		// Each case is {signed in, isEditAgain, expected hint}. The sign-out is never undone, so
		// the signed-out case must stay last.
		Object[][] cases = { { true, false, R.string.publish_success }, { true, true, R.string.update_success },
				{ false, false, R.string.not_login_not_be_saved } };
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		for (Object[] c : cases) { // the editor's broadcast after publishing; back home, the share screen opens
			if (!(Boolean) c[0]) UserManager.getInstance().loginoutUser();
			home.get().sendBroadcast(new Intent("NOTICE_HOME_EXIT").putExtra("url", url).putExtra("iconUrl", "")
					.putExtra("contentid", post).putExtra("title", "Bob's trip").putExtra("isEditAgain", (Boolean) c[1])
					.putExtra("defaultBitmap", cover));
			// The broadcast is handled first. The share screen is started only when home resumes.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			home.pause().resume();
			Intent it = shadowOf(home.get()).getNextStartedActivity();
			assertEquals("upload", it.getStringExtra("shareType"));
			ShareActivity a = Robolectric.buildActivity(ShareActivity.class, it).setup().get();
			TextView hint = (TextView) a.findViewById(R.id.hint_label);
			assertEquals(View.VISIBLE, hint.getVisibility());
			assertEquals(a.getString((Integer) c[2]), hint.getText().toString());

			// The cover in the broadcast is 20x30. Only the width of the 114x114 request is
			// asserted.
			Bitmap thumb = a.scaleDefaultImage(114, 114);
			assertEquals(114, thumb.getWidth());
			a.findViewById(R.id.btn_back).performClick();
			assertTrue(a.isFinishing());
		}
	}
}
