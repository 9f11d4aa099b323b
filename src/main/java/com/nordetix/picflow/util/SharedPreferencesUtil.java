/*
 * Reads and writes boolean, long and int values in a named preference file private to the app.
 * Each call opens the file by name through the context, and each setter saves with commit, so the
 * value is on disk when the call returns.
 */
package com.nordetix.picflow.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

	/**
	 * Android returns the same instance for the same file name within a process, so repeated
	 * lookups share one in-memory copy.
	 */
	private static SharedPreferences getPreferences(Context context, String prefFile) {
		return context.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
	}

	/**
	 * A key stored earlier with a different type makes this throw ClassCastException instead of
	 * returning the default.
	 */
	public static boolean getBoolean(Context context, String prefFile, String key, boolean defValue) {
		return getPreferences(context, prefFile).getBoolean(key, defValue);
	}

	public static void setBoolean(Context context, String prefFile, String key, boolean value) {
		// commit blocks the calling thread until the write finishes, and its success flag is
		// dropped here.
		getPreferences(context, prefFile).edit().putBoolean(key, value).commit();
	}

	public static long getLong(Context context, String prefFile, String key, long defValue) {
		return getPreferences(context, prefFile).getLong(key, defValue);
	}

	public static void setLong(Context context, String prefFile, String key, long value) {
		getPreferences(context, prefFile).edit().putLong(key, value).commit();
	}

	public static int getInt(Context context, String prefFile, String key, int defValue) {
		return getPreferences(context, prefFile).getInt(key, defValue);
	}

	public static void setInt(Context context, String prefFile, String key, int value) {
		getPreferences(context, prefFile).edit().putInt(key, value).commit();
	}
}
