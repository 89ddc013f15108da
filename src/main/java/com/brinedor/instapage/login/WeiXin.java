/*
 * Sends WeChat authorization requests through a static IWXAPI that all instances share; it is
 * created and registered once.
 */
package com.brinedor.instapage.login;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeiXin {

	public static final String TAG = WeiXin.class.getSimpleName();

	private Context mContext;
	private static IWXAPI wxapi;
	private static String mAppid = "YOUR_WEIXIN_APP_ID";
	

	public WeiXin(Context mContext) {
		this.mContext = mContext;
		if (wxapi == null) {
			wxapi = WXAPIFactory.createWXAPI(mContext, mAppid, true);
			wxapi.registerApp(mAppid);
		}
	}

	public void sendAuthRequest() {
		SendAuth.Req req = new SendAuth.Req();
		// Asks for user-profile authorization.
		req.scope = "snsapi_userinfo";
		req.state = "instapage_test";
		wxapi.sendReq(req);
	}

	/**
	 * The next constructor creates and registers a new handle.
	 */
	public void releaseObj(){
		wxapi=null;
	}
}
