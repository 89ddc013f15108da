package com.brinedor.instapage.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信回调：登录授权后取得用户信息，以 GET_WX_USERINFO 广播给登录页
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "WXEntryActivity";
	private static String mAppid = "YOUR_WEIXIN_APP_ID";
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, mAppid, true);
		// Dispatches the intent to onReq or onResp below, and both finish the activity.
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Incoming requests are not handled; the activity just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			// Stays null on cancel, denial, a failed lookup or a JSON error. The broadcast is
			// still sent, so the login page always hears back, with a null user_info on failure.
			String userInfo = null;
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				// 用 code 换取微信用户信息
				JSONObject info = WXAPIFactory.getUserInfo(((SendAuth.Resp) resp).code);
				if (info != null) {
					try {
						JSONObject json = new JSONObject();
						json.put("from", "1");
						// Any sex value other than 1, including a missing one, is sent as 2.
						json.put("usersex", info.optInt("sex") == 1 ? 1 : 2);
						json.put("username", info.optString("nickname"));
						json.put("useropenid", info.optString("openid"));
						json.put("headimgurl", info.optString("headimgurl"));
						userInfo = json.toString();
					} catch (JSONException e) {
						Log.e(TAG, "onResp", e);
					}
				}
			}
			Intent intent = new Intent("GET_WX_USERINFO");
			intent.putExtra("user_info", userInfo);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
		finish();
	}
}
