/*
 * Supplies one shared AsyncHttpClient and attaches client identification headers to it, plus auth
 * and device headers when a user is logged in. Headers are set on the shared instance, so they
 * apply to later requests until they are changed. Also builds an ampersand-joined string of
 * device, locale and script-version values for requests.
 */
package com.brinedor.instapage.Utils;

import android.content.Context;

import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.jscode.JsCodeManager;
import com.brinedor.instapage.profile.UserManager;
import com.loopj.android.http.AsyncHttpClient;

public class ReadNetClient {

	private final static String TAG = "ReadNetClient";

	private static AsyncHttpClient client = null;

	/**
	 * The client is created lazily on the first call. Every call re-adds the basic client header
	 * before returning the same instance.
	 */
	public static AsyncHttpClient getClient() {
		if (client == null) {
			client = new AsyncHttpClient();
		}
		addNoramlHeader(client);
		return client;

	}

	public static void addNoramlHeader(AsyncHttpClient client) {
		if (client != null) {
			client.addHeader("client", "android");
		}
	}

	public static void addSecretHeader(AsyncHttpClient client) {
		if (client != null) {
			client.addHeader("client", "android");
			client.addHeader("appVersion", TCommUtil.getAppVersion());
			client.addHeader("jsVersion", JsCodeManager.getInstance().getlocalJsEngineVersion());
			// When a user is logged in, the access token and device UUID are added. Otherwise both
			// headers are removed so the shared client does not keep a previous user's
			// credentials.
			if (UserManager.getInstance().isLoginSuccess()) {
				Context contex = InstaPageApplication.getContext();
				String token = UserManager.getInstance().getCurrentUser().userAccesstoken;
				String uid = UserManager.getInstance().getCurrentUser().uid;
				client.addHeader("auth", token);
				client.addHeader("deviceid", UserManager.getUUID());
			} else {
				client.removeHeader("auth");
				client.removeHeader("deviceid");
			}

		}
	}


	public static String getRequestHeaderString()
    {
        // Values are appended without URL encoding. If any lookup throws, the pairs built so far
        // are returned.
        StringBuilder userInforBuilder = new StringBuilder();
        try {
            android.content.Context context = InstaPageApplication.getContext();
            userInforBuilder.append("deviceid="+ UserManager.getUUID());
            userInforBuilder.append("&os="+ FDeviceInfos.getSystemName());
            userInforBuilder.append("&os_version="+ FDeviceInfos.getSystemVersionName());
            userInforBuilder.append("&appid="+ FDeviceInfos.getAppID(context));
            userInforBuilder.append("&appVersion="+ FDeviceInfos.getAppVer(context));
            userInforBuilder.append("&countrycode="+ FDeviceInfos.getCountryCode());
            userInforBuilder.append("&langcode="+ FDeviceInfos.getLangCode());
            userInforBuilder.append("&prelang="+ FDeviceInfos.getPrelang());
            userInforBuilder.append("&jsVersion="+ JsCodeManager.getInstance().getlocalJsEngineVersion());
            userInforBuilder.append("&jslocalver="+ JsCodeManager.getInstance().getGlobleFuncVersion());
        } catch (Exception e) {


        }

        return userInforBuilder.toString();
    }
    public static String getRequestHeadStringAblumId(String AblumTypeId)
    {

        StringBuilder userInforBuilder = new StringBuilder();

        try {
            // Appends albumid to the common string, giving ...&jslocalver=...&albumid=7 for id
            // "7". A null id appears as the text null.
            userInforBuilder.append(getRequestHeaderString());
            userInforBuilder.append("&albumid="+ AblumTypeId);
        } catch (Exception  e) {
            e.printStackTrace();

        }

        return userInforBuilder.toString();
    }

}
