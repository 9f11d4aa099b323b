package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Umeng's MobclickAgent (analytics SDK, not served by any registry).
 * Events are kept in memory and logged; nothing is sent.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	public static final List<String> EVENTS = new ArrayList<String>();

	public static void onEvent(Context context, String eventId, String label) {
		EVENTS.add(eventId + ":" + label);
		Log.d(TAG, "event " + eventId + " " + label);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}
}
