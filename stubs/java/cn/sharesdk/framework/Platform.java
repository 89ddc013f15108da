// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: share(ShareParams) records the share and answers the
// listener onComplete, or onCancel when the platform needs an account and none is set (ShareSDK.setAccount).
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

public class Platform {

	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void SSOSetting(boolean disabled) {
	}

	/**
	 * ShareSDK sends the share to the platform and answers the listener later; this stub only
	 * records the parameters and calls the listener at once, on the calling thread.
	 */
	public void share(ShareParams params) {
		String account = ShareSDK.getAccount(name);
		if (account == null && ShareSDK.NEED_ACCOUNT.contains(name)) {
			if (listener != null) {
				listener.onCancel(this, ACTION_SHARE);
			}
			return;
		}
		HashMap<String, Object> share = new HashMap<String, Object>(params.values);
		share.put("platform", name);
		share.put("account", account);
		ShareSDK.record(share);
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	public static class ShareParams {

		final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public void setImageData(Bitmap imageData) {
			values.put("imageData", imageData);
		}
	}
}
