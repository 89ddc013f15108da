// Stand-in for the Facebook Android SDK 4.x com.facebook.share.widget.ShareDialog (link shares). show() posts the link
// as the Facebook account set with LoginManager.setAccount (recorded, getShared) or, with no account, the user
// cancels; the answer comes back as activity result 64207 for CallbackManager.onActivityResult, as with the real SDK.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {

	public enum Mode {
		AUTOMATIC
	}

	private static final List<ShareLinkContent> shared = new ArrayList<ShareLinkContent>();

	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public static boolean canShow(Class<?> contentType) {
		return ShareLinkContent.class.isAssignableFrom(contentType);
	}

	/** The links shared so far. */
	public static synchronized List<ShareLinkContent> getShared() {
		return new ArrayList<ShareLinkContent>(shared);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		callbackManager.registerCallback(CallbackManager.SHARE_REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK && data != null) {
					callback.onSuccess(new Sharer.Result(data.getStringExtra("postId")));
				} else if (resultCode == Activity.RESULT_CANCELED) {
					callback.onCancel();
				} else {
					callback.onError(new FacebookException("Unexpected share result " + resultCode));
				}
				return true;
			}
		});
	}

	public void show(ShareLinkContent content, Mode mode) {
		Intent data = null;
		synchronized (ShareDialog.class) {
			String userId = LoginManager.getAccount() == null ? null : LoginManager.getAccount().optString("id");
			if (userId != null) {
				shared.add(content);
				data = new Intent().putExtra("postId", userId + "_" + shared.size());
			}
		}
		CallbackManager.deliverActivityResult(activity, CallbackManager.SHARE_REQUEST_CODE,
				data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
	}
}
