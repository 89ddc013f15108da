/*
 * Static helpers for the app version, an installed-package check, network state, the
 * preferred-language check and dp-to-pixel conversion. Version and language come from
 * FDeviceInfos.
 */
package com.brinedor.instapage.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brinedor.instapage.InstaPageApplication;

public class TCommUtil {

	public static String getAppVersion() {
		return FDeviceInfos.getAppVer(InstaPageApplication.getContext());
	}

	public static String getVersion(Context context) {
		return FDeviceInfos.getAppVer(context);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean checkNetWorkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean WTIsSimpleChinese() {
		return "zh-Hans".equals(FDeviceInfos.getPrelang());
	}

	public static boolean WTIsTraditionalChinese() {
		return "zh-Hant".equals(FDeviceInfos.getPrelang());
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: density 2.0
		// and 10.3dp give 20.6 + 0.5 = 21.1, so 21.
		return (int) (dpValue * scale + 0.5f);
	}
}
