package com.nordetix.moreapp.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class RCAppUtils {
	private static final String META_DATA_KEY_RC_AD_ID = "rc_ad_id";
	private static final String MARKET_URL = "market://details?id=";
	private static final String PLAY_WEB_URL = "https://play.google.com/store/apps/details?id=";
	private static final String INSTAGRAM_URL = "http://instagram.com/_u/";
	private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

	private static android.os.Bundle getMetaData(Context context) throws PackageManager.NameNotFoundException {
		ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA);
		return info.metaData;
	}

	/** The string meta-data of the application, or null when it is absent. */
	public static String getMetaDataString(Context context, String key) {
		try {
			android.os.Bundle metaData = getMetaData(context);
			return metaData == null ? null : metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The id of this app on the ad platform; 0 when none is configured. */
	public static int getRCAdId(Context context) throws PackageManager.NameNotFoundException {
		android.os.Bundle metaData = getMetaData(context);
		return metaData == null ? 0 : metaData.getInt(META_DATA_KEY_RC_AD_ID, 0);
	}

	public static int getVersionCode(Context context, String packageName)
			throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
	}

	private static boolean startView(Context context, String url, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setPackage(packageName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/** The store page of the package, or its web page when no store app is there. */
	public static void searchAppInGooglePlay(Context context, String packageName) {
		openStorePage(context, packageName, "");
	}

	private static void openStorePage(Context context, String packageName, String params) {
		if (!startView(context, MARKET_URL + packageName + params, null)) {
			startView(context, PLAY_WEB_URL + packageName + params, null);
		}
	}

	public static void startApplication(Context context, String packageName) {
		startApplication(context, packageName, null);
	}

	/** Launches the app when it is installed, else opens its store page with the tracking params. */
	public static void startApplication(Context context, String packageName, String gaParams) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (launch != null) {
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		} else {
			openStorePage(context, packageName, gaParams == null ? "" : "&" + gaParams);
		}
	}

	/** The profile in the Instagram app, or in the browser when the app is not there. */
	public static void startInstagramUserProfile(Context context, String user) {
		if (!startView(context, INSTAGRAM_URL + user, INSTAGRAM_PACKAGE)) {
			startView(context, "http://instagram.com/" + user, null);
		}
	}

	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	/** No birthday date is set for this app. */
	public static boolean isBirthday() {
		return false;
	}
}
