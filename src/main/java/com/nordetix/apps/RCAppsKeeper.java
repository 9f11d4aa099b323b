/*
 * Keeps the more-apps state in one private SharedPreferences file: the stored html download URL
 * and file length, the largest downloaded and shown app IDs, two request timestamps, and the last
 * ad and share app IDs. Each accessor reopens the same file through getPreference, and each setter
 * commits at once. hasNewApps combines the count-change flag with a comparison of the local and
 * shown max IDs. setNewAppSaw clears both, so hasNewApps stays false until the local max ID grows
 * or the flag is set again.
 */
package com.nordetix.apps;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordetix.apps.bean.MoreAppHtml;

/**
 * 最佳应用持久化帮助类，以SharePreference的形式
 * 
 */
public class RCAppsKeeper {

	/** 默认能否显示到来消息的标记 */
	public static final String PREF_KEY_IS_APP_COUNT_CHANGE = "is_app_count_change";
	/** 更多应用所展示的数据 */
	private static final String PREF_KEY_HTML = "html";
	/** 更多应用的大小 */
	private static final String PREF_KEY_HTML_FILE_LENGTH = "html_file_length";
	/** 本地最大的应用ID */
	private static final String PREF_KEY_LOCAL_MAX_ID = "local_max_id";
	/** 安友社展示过的最大应用ID */
	public static final String PREF_KEY_SHOWED_MAX_ID = "showed_max_id";
	/** 更多应用最后的请求时间 */
	private static final String PREF_KEY_LAST_REQUEST_TIME = "last_request_time";
	/** 安友社应用最新请求时间 */
	private static final String PREF_KEY_ANDROID_APP_LAST_REQUEST_TIME = "android_app_last_request_time";
	/** 安友社应用的过期时间 ，默认一天 */
	private static final long ANDROID_APP_EXPIRE_TIME = 1 * 24 * 60 * 60 * 1000;
	/** 更多精品应用文件的过期时间，默认一天 */
	private static final long MORE_APP_EXPIRE_TIME = 1 * 24 * 60 * 60 * 1000;
	public static final String PREF_KEY_LAST_AD_APP_ID = "last_ad_app_id";
	/**
	 * Name of the preference file shared by every accessor here; changing it orphans all stored
	 * values.
	 */
	private static final String PREF_NAME = "more_apps";
	public static final String PREF_KEY_LAST_SHARE_APP_ID = "last_share_app_id";

	/**
	 * Opens the file in MODE_PRIVATE on each call, so callers must pass a non-null Context.
	 */
	public static SharedPreferences getPreference(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static int getShowedMaxId(Context context) {
		return getPreference(context).getInt(PREF_KEY_SHOWED_MAX_ID, 0);
	}

	public static void setShowedMaxId(Context context, int maxId) {
		// commit writes synchronously on the calling thread; its boolean result is ignored here
		// and in every other setter.
		getPreference(context).edit().putInt(PREF_KEY_SHOWED_MAX_ID, maxId)
				.commit();
	}

	/**
	 * Returns 已经下载好的文件中最大的ID
	 * 
	 * @param context
	 * @return
	 */
	public static int getLocalMaxId(Context context) {
		return getPreference(context).getInt(PREF_KEY_LOCAL_MAX_ID, 0);
	}

	/**
	 * Set 已经下载好的文件中最大的ID
	 * 
	 * @param context
	 * @param maxId
	 */
	public static void setLocalMaxId(Context context, int maxId) {
		getPreference(context).edit().putInt(PREF_KEY_LOCAL_MAX_ID, maxId)
				.commit();
	}

	/**
	 * 是否有新apps
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasNewApps(Context context) {
		// With nothing stored, both IDs default to 0, so only the flag can report new apps.
		// Example: local 12 and shown 10 give true even when the flag is false.
		return isAppCountChange(context)
				|| getLocalMaxId(context) > getShowedMaxId(context);
	}

	/**
	 * 是否有新的html
	 * 
	 * @param context
	 * @param newHtml
	 * @return
	 */
	public static boolean hasNewHtml(Context context,
			String newHtml) {
		// Compares against the URL of the stored html; with none stored, any non-null input is new.
		MoreAppHtml html = getHtml(context);
		// A null newHtml never counts as new.
		return newHtml != null && (html == null || !newHtml.equals(html.getDownloadUrl()));
	}

	/**
	 * 刷新更多应用的请求时间为系统当前的时间
	 */
	public static void refreshMoreAppLastRequestTime(Context context) {
		getPreference(context).edit()
				.putLong(PREF_KEY_LAST_REQUEST_TIME, System.currentTimeMillis())
				.commit();
	}

	/**
	 * 判断更多应用是否过期
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isMoreAppInfoExpired(Context context) {
		// The stored time defaults to 0 when never set, so the first check reports expired. The
		// window is 86,400,000 ms, and because the test is strict, exactly one elapsed day is not
		// yet expired.
		return System.currentTimeMillis() - getMoreAppLastRequestTime(context) > MORE_APP_EXPIRE_TIME;
	}

	/**
	 * 取得上次更多应用的请求时间
	 * 
	 * @param context
	 * @return
	 */
	public static long getMoreAppLastRequestTime(Context context) {
		return getPreference(context).getLong(PREF_KEY_LAST_REQUEST_TIME, 0);
	}

	/**
	 * 刷新安友社列表请求的时间为系统当前的时间
	 * 
	 * @param context
	 */
	public static void refreshAndroidAppLastRequestTime(Context context) {
		getPreference(context)
				.edit()
				.putLong(PREF_KEY_ANDROID_APP_LAST_REQUEST_TIME,
						System.currentTimeMillis()).commit();
	}

	/**
	 * 判断安友社列表是否过期
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAndroidAppExpired(Context context) {
		// Uses the same rule and one-day window as the more-apps check, but with its own timestamp
		// key.
		return System.currentTimeMillis() - getAndroidAppLastRequestTime(context) > ANDROID_APP_EXPIRE_TIME;
	}

	/**
	 * 取得安友社列表的上次请求时间
	 * 
	 * @param context
	 * @return
	 */
	public static long getAndroidAppLastRequestTime(Context context) {
		return getPreference(context).getLong(
				PREF_KEY_ANDROID_APP_LAST_REQUEST_TIME, 0);
	}

	/** Returns 已经下载好的html */
	public static MoreAppHtml getHtml(Context context) {
		SharedPreferences pref = getPreference(context);
		String url = pref.getString(PREF_KEY_HTML, null);
		long length = pref.getLong(PREF_KEY_HTML_FILE_LENGTH, 0);
		// A missing or empty URL, or a zero length, reads as nothing stored. A saved html whose
		// length is 0 therefore comes back as null.
		return TextUtils.isEmpty(url) || length == 0 ? null : new MoreAppHtml(
				url, length);
	}

	/** Set 已经下载好的html */
	public static void setHtml(Context context,
			MoreAppHtml more) {
		// more must be non-null. The URL and length go in one commit so they stay paired for
		// getHtml.
		getPreference(context).edit()
				.putString(PREF_KEY_HTML, more.getDownloadUrl())
				.putLong(PREF_KEY_HTML_FILE_LENGTH, more.getFileLength())
				.commit();
	}

	/**
	 * 去掉小红点的未显示
	 * 
	 * @param context
	 */
	public static void setNewAppSaw(Context context) {
		// Copying the local max into the shown max makes the ID comparison in hasNewApps equal, so
		// that half turns false.
		setShowedMaxId(context, getLocalMaxId(context));
		setAppCountChange(context, false);
	}

	/**
	 * 记录最新广告ID
	 * 
	 * @param context
	 * @param appid
	 */
	public static void setLastAdAppId(Context context, int appid) {
		getPreference(context).edit()
				.putInt(PREF_KEY_LAST_AD_APP_ID, appid).commit();
	}

	/** 取得广告显示的最后应用ID */
	public static int getLastAdAppId(Context context) {
		return getPreference(context).getInt(
				PREF_KEY_LAST_AD_APP_ID, 0);
	}

	/** 是否还在等待显示最新的应用个数 */
	public static void setAppCountChange(Context context, boolean isChange) {
		getPreference(context).edit()
				.putBoolean(PREF_KEY_IS_APP_COUNT_CHANGE, isChange)
				.commit();
	}

	/** 是否有应用发布,主要用来判断是否显示让用户能感知能感知的消息 */
	public static boolean isAppCountChange(Context context) {
		return getPreference(context).getBoolean(
				PREF_KEY_IS_APP_COUNT_CHANGE, false);
	}
	
	public static int getLastShareAppId(Context context){
		// Returns 0 when no share app ID has been recorded.
		return getPreference(context).getInt(PREF_KEY_LAST_SHARE_APP_ID, 0);
	}
	
	public static void setLastShareAppId(Context context,int id){
		getPreference(context).edit().putInt(PREF_KEY_LAST_SHARE_APP_ID, id).commit();
	}
	
}
