package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

/**
 * Push registration. The app names no sender id and no push server, so registering records the
 * registration on the device only; the operation hands the app's tap targets to InAppGcmService.
 */
public final class ServerUtilities {
	private static final String TAG = "ServerUtilities";
	private static final String PREF_NAME = "gcm";
	private static final String KEY_REGISTERED_AT = "registered_at";

	public static RCGcmInappOperation OPERATION;

	/**
	 * Writes only the registration time to the private "gcm" preferences; commit() writes
	 * synchronously, so the call blocks until the value is on disk.
	 */
	public static void register(Context context) {
		long now = System.currentTimeMillis();
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
				.putLong(KEY_REGISTERED_AT, now).commit();
		Log.i(TAG, "registered " + context.getPackageName() + " at " + now);
	}

	/**
	 * Kept in a static field, so the last operation set wins for the whole process.
	 */
	public static void setRCGcmOperation(RCGcmInappOperation operation) {
		OPERATION = operation;
	}
}
