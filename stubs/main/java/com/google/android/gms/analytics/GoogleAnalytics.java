package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics v4 (play-services, not served by any registry): trackers keep their hits in memory.
 */
public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Tracker newTracker(String propertyId) {
		return new Tracker(propertyId);
	}

	public Tracker newTracker(int configResId) {
		// Uses the resource id as the property id; Google Analytics reads the tracker config from
		// it.
		return new Tracker(String.valueOf(configResId));
	}
}
