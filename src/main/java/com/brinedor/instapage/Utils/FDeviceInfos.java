/*
 * Gathers app, OS, locale, device and screen facts from the package manager, Build, the default
 * Locale and the display metrics, and returns each one as a plain value. Lookups that can fail
 * fall back to an empty string instead of throwing. getDeviceInfosString joins most of these
 * values into one ampersand-separated key=value string.
 */
package com.brinedor.instapage.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.brinedor.instapage.profile.UserManager;

import java.util.Locale;

public class FDeviceInfos {
    
	/**
	 * The app id is the package name, so it has the same empty fallback as getPackageName.
	 */
	public static String getAppID(Context context)
	{
		
		return getPackageName(context);
	}
	
	public static String getPackageName(Context context)
	{
		String packageName = "";
        PackageInfo pInfo = null;
        try {
            // The package name is returned only after the package manager finds the app's own
            // package. If that lookup fails, the result is empty.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pInfo != null)
            packageName = context.getPackageName();
        return packageName;
		
	}

	public static String getAppVer(Context context) {
        String appversion = "";
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionName is returned as the package manager reports it. The empty default remains
        // only when the lookup fails.
        if (pInfo != null)
            appversion = pInfo.versionName;
        return appversion;
    }  
	
	
	public static String getAppVerNum(Context context) {
        String verNum = "";
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The integer versionCode becomes its decimal text, so 42 becomes "42".
        if (pInfo != null)
            verNum = "" + pInfo.versionCode;
        return verNum;
    }  
	
	public static String getSystemName()
	{
		return "android";
	}
	
	public static String getSystemVersion()
	{
		String osver = "";
		
		try {
			// This is the API level number, such as 30, and not the release name.
			// getSystemVersionName gives the release string.
			osver = String.format("%d",
					 Build.VERSION.SDK_INT);
		} catch (Exception e) {
			
		}
		
		return osver;
	}
	public static String getSystemVersionName()
	{
		String osver = "";
		
		try {
			osver = String.format("%s",
					 Build.VERSION.RELEASE);
		} catch (Exception e) {
			
		}
		
		return osver;
	}
	
	/**
	 * Country and language are read from the default locale at each call, so a later locale change
	 * shows on the next call.
	 */
	public static String getCountryCode()
	{
		 Locale locale = Locale.getDefault();   
		 return locale.getCountry();
	}
	
	public static String getLangCode()
	{
		 Locale locale = Locale.getDefault();  
		 return locale.getLanguage();
	}
	
	public static String getPrelang()
	{
		
		 Locale locale = Locale.getDefault();  
		 String countrycode = locale.getCountry();
		 // Only Chinese is rewritten. zh with country CN becomes zh-Hans, and zh with any other or
		 // an empty country becomes zh-Hant. Other languages pass through unchanged, so en stays
		 // en.
		 String langcode = locale.getLanguage();
		 // zh-Hans 简体中文
		 if (langcode.equalsIgnoreCase("zh"))
		 {
			 if (countrycode.equalsIgnoreCase("CN"))
			 {
				 langcode = "zh-Hans";
			 }
			 else 
			 {
				 langcode = "zh-Hant";
			 }
		 }
		 
		return langcode;
			
	}
	
	public static String getAduuid()
	{	
		return UserManager.getUUID();
	}

	
	public static String getDeviceName(){
		String deviceName = "";
        try {
        	deviceName = Build.MODEL;
        } catch (Exception e) {

        }
        return deviceName;
	}
	
	
	public static String getDeviceType(){
		return "android";
	}
	
	public static int getScreenWidth(Context context){
		// Width and height are in physical pixels, taken from the resources' current display
		// metrics.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels ;
	}
	
	public static int getScreenHeight(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels ;
	}

	public static String getDeviceInfosString(Context context)
	{
		
		// Builds os=...&osver=...&... with each value appended as is and not URL-encoded, so a
		// value containing & or = would change the pairs. If any call throws, the pairs appended
		// so far are still returned.
		StringBuilder userInforBuilder = new StringBuilder();
		try {
			
			userInforBuilder.append("os="+ getSystemName());
			userInforBuilder.append("&osver="+ getSystemVersion());
			userInforBuilder.append("&appid="+ FDeviceInfos.getAppID(context));
			userInforBuilder.append("&packagename="+ FDeviceInfos.getPackageName(context));
			userInforBuilder.append("&appversion="+ FDeviceInfos.getAppVer(context));
			userInforBuilder.append("&countrycode="+ FDeviceInfos.getCountryCode());
			userInforBuilder.append("&langcode="+ FDeviceInfos.getLangCode());
			userInforBuilder.append("&prelang="+ FDeviceInfos.getPrelang());
			// The devicetype key holds the model name from getDeviceName, not the value of
			// getDeviceType.
			userInforBuilder.append("&devicetype="+ FDeviceInfos.getDeviceName());
			userInforBuilder.append(String.format("&screenWidth=%d",FDeviceInfos.getScreenWidth(context)));
			userInforBuilder.append(String.format("&screenHeight=%d",FDeviceInfos.getScreenHeight(context)));

		} catch (Exception e) {

		}

		return userInforBuilder.toString();
	}

	
	
}
