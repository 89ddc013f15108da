/*
 * Wraps Facebook SDK login and link sharing for a context that must be an Activity. Each instance
 * creates one CallbackManager, and both the login callback and the share dialog callback register
 * on it. getCallManager exposes it so it can be given activity results. After a successful login,
 * a Graph "me" request fetches profile fields and forwards the JSON to CustomPlaform. A cancel
 * sets the UserManager cancel flag and hides the dialog.
 */
package com.brinedor.instapage.login;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.brinedor.instapage.Utils.TCommUtil;
import com.brinedor.instapage.profile.UserManager;

import java.util.Arrays;

import org.json.JSONObject;

public class InstaPageFacebook {

	private static final String TAG = InstaPageFacebook.class.getSimpleName();

	private Context mContext;

	CallbackManager callbackManager;

	AccessToken accessToken;

	ShareDialog shareDialog;

	private InstaPageFacebook mFacebook;

	private CustomPlaform mPlaformNewsTransverter;

	public InstaPageFacebook(Context mContext) {
		this.mContext = mContext;
		// Created per instance, so a new InstaPageFacebook needs its own manager to be fed
		// results.
		callbackManager = CallbackManager.Factory.create();
	}

	public void setLoginPermissions(String permissions) {
		// SSO_WITH_FALLBACK tries the installed Facebook app first and falls back to the web
		// dialog. The argument becomes a single-element permission list, so a comma-separated
		// string is not split.
		LoginManager.getInstance().setLoginBehavior(LoginBehavior.SSO_WITH_FALLBACK);
		LoginManager.getInstance().logInWithReadPermissions((Activity) mContext, Arrays.asList(permissions));
	}

	public void setPlaformNewsTransverter(CustomPlaform plaformNewsTransverter) {
		this.mPlaformNewsTransverter = plaformNewsTransverter;
	}

	public void initLoginListener() {
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				accessToken = loginResult.getAccessToken();
				// Uses the token from this login result, not a cached one.
				GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject user, GraphResponse response) {
						// Shows the dialog only when the Facebook app package is absent, and then
						// hands over the profile in either case.
						if (!TCommUtil.isAppInstalled(mContext, "com.facebook.katana")) {
							mPlaformNewsTransverter.showDialog();
						}
						mPlaformNewsTransverter.transverterFacebookNews(user);
					}
				});
				Bundle parameters = new Bundle();
				// CustomPlaform reads id, name, gender, locale and picture from these fields.
				parameters.putString("fields", "id,name,link,gender,locale,verified,picture");
				request.setParameters(parameters);
				request.executeAsync();
			}

			@Override
			public void onCancel() {
				// Without a linked transverter, a cancel neither flags UserManager nor hides the
				// dialog.
				if(mPlaformNewsTransverter!=null){
					UserManager.getInstance().isCanclLogin = true;
					mPlaformNewsTransverter.hideDialog();
				}
			}

			@Override
			public void onError(FacebookException exception) {
				Log.e(TAG, TAG + ":::::exception:::::" + exception);
			}
		});
	}

	public void initShareListener() {
		// Created once and then reused. Its callback goes to the same manager as login, so share
		// results also depend on that manager being fed.
		if (shareDialog == null) {
			shareDialog = new ShareDialog((Activity) mContext);
		}
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

			@Override
			public void onSuccess(Sharer.Result result) {
				Log.e("initShareListener", "initShareListener:::::onSuccess::::::" + result);
			}

			@Override
			public void onCancel() {
				Log.e("initShareListener", "initShareListener:::::onCancel::::::");
			}

			@Override
			public void onError(FacebookException error) {
				Log.e("initShareListener", "initShareListener:::::error::::::");
			}
		});
	}

	/**
	 * Needs initShareListener first, because it uses shareDialog. When ShareDialog.canShow is
	 * false, nothing is shown.
	 */
	public void shareContent(String shareTitle, String shareImageUri, String shareContent, String shareContentUri) {
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent sharelinkContent = new ShareLinkContent.Builder().setContentTitle(shareTitle).setContentDescription(shareContent)
					.setContentUrl(Uri.parse(shareContentUri)).setImageUrl(Uri.parse(shareImageUri)).build();
			shareDialog.show(sharelinkContent, ShareDialog.Mode.AUTOMATIC);
		}
	}

	public CallbackManager getCallManager() {
		return callbackManager;
	}

	public void logout() {
		LoginManager.getInstance().logOut();
	}

	/**
	 * After this, getCallManager returns null and the login callbacks can no longer reach
	 * CustomPlaform.
	 */
	public void releaseObj(){
		this.mPlaformNewsTransverter=null;
		callbackManager=null;
		accessToken=null;
		this.mFacebook=null;
	}
	
}
