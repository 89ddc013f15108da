// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK: hands out the platforms by name, keeps the accounts a run
// signs in with (setAccount) and records every share (getShared), so a run can read what was shared.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {

	/** Platforms that authorize an account before they share; the others share through their own app. */
	static final List<String> NEED_ACCOUNT = Arrays.asList("QZone", "SinaWeibo", "Twitter");

	private static final Map<String, String> accounts = new HashMap<String, String>();
	private static final List<HashMap<String, Object>> shared = new ArrayList<HashMap<String, Object>>();

	public static synchronized void initSDK(Context ctx) {
	}

	public static synchronized void stopSDK(Context ctx) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}

	/** Signs the platform in as account (null signs it out). */
	public static synchronized void setAccount(String platformName, String account) {
		if (account == null) {
			accounts.remove(platformName);
		} else {
			accounts.put(platformName, account);
		}
	}

	static synchronized String getAccount(String platformName) {
		return accounts.get(platformName);
	}

	static synchronized void record(HashMap<String, Object> share) {
		shared.add(share);
	}

	/** What was shared: the share parameters with "platform" and "account". */
	public static synchronized List<HashMap<String, Object>> getShared() {
		return new ArrayList<HashMap<String, Object>>(shared);
	}
}
