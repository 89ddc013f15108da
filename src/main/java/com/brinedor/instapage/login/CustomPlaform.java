/*
 * Routes third-party login for WeChat, QQ and Facebook. createPlaform builds a fresh client for
 * the chosen id, starts its login, and records the id in the static currentPlatform. It also
 * passes itself to the QQ and Facebook clients, which later call back into transverterQQNews or
 * transverterFacebookNews. Those methods reshape the profile JSON into from, usersex, username,
 * useropenid and headimgurl fields and hand the result to the attached LoginView.
 * onAttachLoginView must run before a profile arrives, because the transverters call the view
 * without a null check, while showDialog and hideDialog skip a missing view.
 */
package com.brinedor.instapage.login;

import android.content.Context;
import android.util.Log;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.view.LoginView;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomPlaform {

	private InstaPageFacebook instaPageFacebook;

	private WeiXin weiXin;

	private TencentQQ tencentQQ;

	private LoginView mLoginView;

	private Context mContext;
	
	private static CustomPlaform instance;

	public static final String TAG = CustomPlaform.class.getSimpleName();

	public static final int PLAFORM_WEIXIN = 1;

	public static final int PLAFORM_QQ = 2;

	public static final int PLAFORM_FACE_BOOK = 3;
	
	/**
	 * Stays -1 until createPlaform gets one of the three known ids; an unknown id leaves the
	 * previous value in place.
	 */
	public static int currentPlatform=-1;

	/**
	 * The QQ and Facebook clients cast this context to Activity, so those logins need an Activity
	 * here. The no-argument constructor leaves it null.
	 */
	public CustomPlaform(Context context) {
		this.mContext = context;
	}
	public CustomPlaform() {
	}

	public void onAttachLoginView(LoginView loginView) {
		this.mLoginView = loginView;
	}

	public void initQQ() {
		tencentQQ = new TencentQQ(mContext);
	}

	public void initWeiXin() {
		weiXin = new WeiXin(mContext);
	}

	public void initFacebook() {
		instaPageFacebook = new InstaPageFacebook(mContext);
	}

	/**
	 * Each call builds a new client and replaces any client of the same kind held before. Only QQ
	 * and Facebook are linked back to this object; WeChat only gets its auth request sent.
	 */
	public void createPlaform(int plaformId) {
		{
			switch (plaformId) {
			case PLAFORM_WEIXIN:
				initWeiXin();
				weiXin.sendAuthRequest();
				currentPlatform =PLAFORM_WEIXIN;
				break;
			case PLAFORM_QQ:
				initQQ();
				// Linked before login so the shared QQ listener can deliver the profile here.
				tencentQQ.setPlaformNewsTransverter(this);
				tencentQQ.login();
				currentPlatform =PLAFORM_QQ;
				break;
			case PLAFORM_FACE_BOOK:
				initFacebook();
				instaPageFacebook.setPlaformNewsTransverter(this);
				// setLoginPermissions is the call that launches the Facebook login. The result
				// callback is registered on the next line.
				instaPageFacebook.setLoginPermissions("public_profile");
				instaPageFacebook.initLoginListener();
				currentPlatform =PLAFORM_FACE_BOOK;
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The WeChat and QQ branches build a client first, so they run even if none is held. Those
	 * clients share static SDK handles, so the QQ logout acts on the existing session. Facebook is
	 * only logged out if a client is held.
	 */
	public void logoutPlaform(int plaformId) {
		Log.e(TAG, TAG + "::::plaformId::::" + plaformId);
		switch (plaformId) {
		case PLAFORM_WEIXIN:
			weiXin = new WeiXin(mContext);
			weiXin.releaseObj();
			weiXin = null;
			break;
		case PLAFORM_QQ:
			tencentQQ = new TencentQQ(mContext);
			tencentQQ.logout();
			tencentQQ.releaseObj();
			tencentQQ = null;
			break;
		case PLAFORM_FACE_BOOK:
			if (instaPageFacebook != null) {
				instaPageFacebook.logout();
				instaPageFacebook.releaseObj();
				instaPageFacebook = null;
			}
			break;
		default:
			break;
		}
	}

	public InstaPageFacebook getFacebook() {
		return instaPageFacebook;
	}

	public TencentQQ geTencentQQ() {
		return tencentQQ;
	}

	/**
	 * A null info does nothing. A missing gender or nickname key throws JSONException, which is
	 * caught here, so the view is not called.
	 */
	public void transverterQQNews(JSONObject info) {
		JSONObject data = new JSONObject();
		try {
			if (info != null) {
				// "2" matches PLAFORM_QQ. The male gender value maps to 1 and anything else to 2.
				data.put("from", "2");
				if (info.get("gender").equals("男"))
					data.put("usersex", 1);
				else
					data.put("usersex", 2);
				data.put("username", info.get("nickname"));
				// Taken from the live Tencent session, so it is null when the session is not
				// valid.
				data.put("useropenid", tencentQQ.getOpenid());
				// Uses figureurl_qq_2 when present and falls back to figureurl_qq_1.
				if (info.has("figureurl_qq_2")) {
					data.put("headimgurl", info.get("figureurl_qq_2"));
				} else {
					data.put("headimgurl", info.get("figureurl_qq_1"));
				}
				mLoginView.loginBythirdInfo(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void transverterWeiXinNews() {

	}

	/**
	 * user must be non-null because it is logged before the try. Any failure in the outer block is
	 * swallowed, and then the view is not called.
	 */
	public void transverterFacebookNews(JSONObject user) {
		JSONObject data = new JSONObject();
		Log.e(TAG, TAG + ":::::user:::::" + user.toString());
		try {
			{
				JSONObject headImgUrl;
				// "3" matches PLAFORM_FACE_BOOK; only a gender of exactly "male" gives 1.
				data.put("from", "3");
				if ("male".equals(user.get("gender")))
					data.put("usersex", 1);
				else
					data.put("usersex", 2);
				data.put("username", user.get("name"));
				data.put("useropenid", user.get("id"));
				data.put("country", user.get("locale"));
				try {
					// Reads picture.data.url. If either level is missing, the lookup yields null,
					// the get throws, and the exception is caught, so headimgurl is left out but
					// login still proceeds.
					headImgUrl = JSONUtils.getJSONObject(JSONUtils.getJSONObject(user, "picture", null), "data", null);
					data.put("headimgurl", headImgUrl.get("url"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				mLoginView.loginBythirdInfo(data);
			}
		} catch (Exception e) {
		}
	}
	
	public void showDialog(){
		if(mLoginView!=null){
			mLoginView.showDialog();
		}
	}
	
	/**
	 * Returns null until a QQ client has been created by initQQ or createPlaform.
	 */
	public IUiListener getAuthorListener(){
		if(tencentQQ!=null){
			return tencentQQ.getAuthorListener();
		}else{
			return null;
		}
	}
	
	public void hideDialog(){
		if(mLoginView!=null){
			mLoginView.hideDialog();
		}
	}
	
	/**
	 * Releases every client that is held but keeps the references, so getFacebook and geTencentQQ
	 * still return the released objects.
	 */
	public void release(){
		if(tencentQQ!=null)
		tencentQQ.releaseObj();
		if(instaPageFacebook!=null)
		instaPageFacebook.releaseObj();
		if(weiXin!=null)
		weiXin.releaseObj();
		
		instance=null;
	}

}
