/*
 * Wraps the Tencent QQ SDK through a static handle, so all instances share one session until
 * releaseObj clears it. One IUiListener serves both steps of login. While the session is invalid,
 * a response is treated as the login result: token and openid are stored, then a user-info request
 * is sent. Once the session is valid, the next response goes to CustomPlaform.transverterQQNews.
 * login logs out a valid session first, so each call runs both steps.
 */
package com.brinedor.instapage.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.brinedor.instapage.profile.UserManager;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class TencentQQ {

	public static final String TAG = TencentQQ.class.getSimpleName();

	public static String mAppid = "YOUR_QQ_APP_ID";

	public static Tencent mTencent;

	public Context mContext;

	private IUiListener QQAuthorListener;

	private UserInfo mInfo = null;

	private CustomPlaform mPlaformNewsTransverter;

	public TencentQQ(Context mContext) {
		this.mContext = mContext;
		// Only the first instance, or the first after releaseObj, creates the handle; later
		// instances reuse it.
		if(mTencent==null)
		mTencent = Tencent.createInstance(mAppid, this.mContext);
		initListener();
	}

	public static Tencent getTencent() {
		return mTencent;
	}

	public void setPlaformNewsTransverter(CustomPlaform plaformNewsTransverter) {
		this.mPlaformNewsTransverter = plaformNewsTransverter;
	}

	/**
	 * The session is set only if all three values are non-empty. A missing key throws, the
	 * exception is swallowed, and the session stays invalid.
	 */
	public static void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs only after initOpenidAndToken made the session valid. The user-info reply comes back
	 * through the same listener.
	 */
	private void updateUserInfo() {
		if (isLoginSuccess()) {
			initListener();
			mInfo = new UserInfo(mContext, mTencent.getQQToken());
			mInfo.getUserInfo(QQAuthorListener);
		}
	}

	public void initListener() {
		// Built once per instance; it is rebuilt only after releaseObj set it to null.
		if (QQAuthorListener == null)
			QQAuthorListener = new IUiListener() {
				@Override
				public void onCancel() {
					if(mPlaformNewsTransverter!=null){
						UserManager.getInstance().isCanclLogin=true;
						mPlaformNewsTransverter.hideDialog();
					}
				}

				@Override
				public void onError(UiError uiError) {

				}

				@Override
				public void onComplete(Object response) {
					if (null == response) {
						return;
					}
					try {
						JSONObject jsonRes = new JSONObject(response.toString());
						// A valid session means this is the user info response; otherwise it is the login response
						if (isLoginSuccess()) {
							mPlaformNewsTransverter.transverterQQNews(jsonRes);
						} else {
							// Storing the token makes isLoginSuccess true, so the user-info reply
							// triggered below takes the transverter branch.
							initOpenidAndToken(jsonRes);
							updateUserInfo();
						}
					} catch (Exception e) {
					}
				}
			};
	}

	public void share(String shareContentUrl,String shareTitle,String shareImageUrl,String shareContent,String appName) {

		Bundle bundle = new Bundle();
		bundle.putString("targetUrl", shareContentUrl);
		bundle.putString("title", shareTitle);
		bundle.putString("imageUrl", shareImageUrl);
		bundle.putString("summary", shareContent);
		bundle.putString("appName", appName);
		// Passes a null listener, so the share result is not reported.
		mTencent.shareToQQ((Activity) mContext, bundle, null);
	}

	public void login() {
		if (!isLoginSuccess()) {
			mTencent.login((Activity) mContext, "all", QQAuthorListener);
		} else {
			// The logout makes the session invalid, so the first listener response is handled as a
			// login result again.
			mTencent.logout(mContext);
			mTencent.login((Activity) mContext, "all", QQAuthorListener);
		}
	}

	public void logout() {
		if (isLoginSuccess()) {
			mTencent.logout(mContext);
		}
	}

	private boolean isLoginSuccess() {
		return (mTencent != null && mTencent.isSessionValid());
	}

	public String getOpenid() {
		if (isLoginSuccess()) {
			return mTencent.getOpenId();
		} else {
			return null;
		}
	}
	
	public IUiListener getAuthorListener(){
		return QQAuthorListener;
	}
	
	/**
	 * Nulling the static handle affects every instance; the next constructor creates a new one.
	 */
	public void releaseObj(){
		this.mPlaformNewsTransverter=null;
		QQAuthorListener=null;
		mInfo=null;
		mTencent=null;
	}

}
