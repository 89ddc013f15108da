// Stand-in for WeChat's old SDK com.tencent.mm.sdk.openapi.WXAPIFactory and the IWXAPI it makes, with WeChat's side.
// A run signs WeChat in with setAccount (the user info WeChat's sns/userinfo gives: openid, nickname, sex, headimgurl);
// with none set the user cancels. sendReq records the request (getSentReqs) and, as WeChat does, starts the app's
// <package>.wxapi.WXEntryActivity with the answer in its extras, for handleIntent: a sign-in answers a one-use code
// (getUserInfo(code) stands in for WeChat's web API exchanging it), a share answers ERR_OK.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class WXAPIFactory {

	private static JSONObject account;
	private static final Map<String, JSONObject> codes = new HashMap<String, JSONObject>();
	private static final List<BaseReq> sentReqs = new ArrayList<BaseReq>();

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context);
	}

	/** Signs WeChat in as this user (null: no account, WeChat answers ERR_USER_CANCEL). */
	public static synchronized void setAccount(JSONObject userInfo) {
		account = userInfo;
	}

	/** The user info a sign-in code stands for (once), as WeChat's web API answers it; null for an unknown code. */
	public static synchronized JSONObject getUserInfo(String code) {
		return code == null ? null : codes.remove(code);
	}

	/** The requests sent to WeChat so far. */
	public static synchronized List<BaseReq> getSentReqs() {
		return new ArrayList<BaseReq>(sentReqs);
	}

	private static synchronized BaseResp answer(BaseReq req) {
		sentReqs.add(req);
		BaseResp resp;
		if (req instanceof SendAuth.Req) {
			SendAuth.Resp auth = new SendAuth.Resp();
			if (account != null) {
				auth.code = UUID.randomUUID().toString().replace("-", "");
				codes.put(auth.code, account);
			}
			resp = auth;
		} else {
			resp = new SendMessageToWX.Resp();
		}
		resp.errCode = account != null ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
		return resp;
	}

	private static class WXApi implements IWXAPI {

		private final Context context;
		private String appId;

		WXApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String id) {
			appId = id;
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (appId == null) {
				return false;
			}
			Bundle extras = new Bundle();
			answer(req).toBundle(extras);
			final Intent intent = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity")
					.putExtras(extras);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.e("WXAPI", "no WXEntryActivity to answer", e);
					}
				}
			});
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null) {
				return false;
			}
			switch (extras.getInt("type", 0)) {
			case ConstantsAPI.COMMAND_SENDAUTH:
				handler.onResp(new SendAuth.Resp(extras));
				return true;
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				handler.onResp(new SendMessageToWX.Resp(extras));
				return true;
			default:
				return false;
			}
		}
	}
}
