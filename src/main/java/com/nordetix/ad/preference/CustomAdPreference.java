/*
 * Same show-count and settings logic as the other preference store, kept in its own file,
 * custom_ad_preference, so its counts and settings stay apart from those of other ad types. The
 * count is reset by elapsed time, not by calendar day: it reads as zero once
 * Constants.AD_SHOW_CONTROL_TIME has passed since the first show of the current window.
 */
package com.nordetix.ad.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordetix.ad.Constants;
import com.nordetix.ad.bean.AdProperty;

public class CustomAdPreference extends AbsAdPreference {
	private final String PREF_NAME = "custom_ad_preference";
	private final String PREF_KEY_SHOWN_TIMES_TODAY = "shown_times_today";
	private final String PREF_KEY_SHOWN_TIMES_TOTAL = "shown_times_total";
	private final String PREF_KEY_LAST_SHOWN_TIME = "last_shown_time";
	private final String PREF_KEY_IS_WILL_SHOW = "is_will_show";
	private final boolean DEFAULT_VALUE_IS_WILL_SHOW = true;
	private final String PREF_KEY_MAX_SHOW_TIME_ONE_DAY = "max_show_times_one_day";
	private final int DEFAULT_VALUE_MAX_SHOW_TIME_ONE_DAY = 5;

	
	@Override
	public void addShowTime(Context context) {
		SharedPreferences preferences = getPreference(context, PREF_NAME);
		// The count read here is already zero if the window has expired, so the increment below
		// restarts at 1.
		int showTime  = getAdShownTimeToday(preferences);
		if (showTime == 0) {
			// This commit and the one below are separate writes, and the stamp is committed before
			// the counts.
			preferences.edit().putLong(PREF_KEY_LAST_SHOWN_TIME, System.currentTimeMillis()).commit();
		}
		preferences.edit()
		.putInt(PREF_KEY_SHOWN_TIMES_TODAY, showTime + 1)
		.putInt(PREF_KEY_SHOWN_TIMES_TOTAL, showTime + 1).commit();
	}

	@Override
	public AdProperty getAdProperty(Context context) {
		SharedPreferences preferences = getPreference(context, PREF_NAME);
		AdProperty property = null;
		// Both keys must be present; otherwise null signals that no settings were saved yet.
		if (preferences.contains(PREF_KEY_IS_WILL_SHOW) && preferences.contains(PREF_KEY_MAX_SHOW_TIME_ONE_DAY)) {
			property = new AdProperty();
			property.setOpen(preferences.getBoolean(PREF_KEY_IS_WILL_SHOW, DEFAULT_VALUE_IS_WILL_SHOW));
			property.setShowTimeOneDay(preferences.getInt(PREF_KEY_MAX_SHOW_TIME_ONE_DAY, DEFAULT_VALUE_MAX_SHOW_TIME_ONE_DAY));
		}
		return property;
	}

	@Override
	public void setAdProperty(Context context,AdProperty property) {
		SharedPreferences preferences = getPreference(context, PREF_NAME);
		preferences.edit()
		.putBoolean(PREF_KEY_IS_WILL_SHOW, property.isOpen())
		.putInt(PREF_KEY_MAX_SHOW_TIME_ONE_DAY, property.getShowTimeOneDay()).commit();
	}

	@Override
	public int getAdShownTimeToday(Context context) {
		SharedPreferences preferences = getPreference(context, PREF_NAME);
		return getAdShownTimeToday(preferences);
	}
	
	private int getAdShownTimeToday(SharedPreferences preference) {
		long currentTime = System.currentTimeMillis();
		long lastShownTime = preference.getLong(PREF_KEY_LAST_SHOWN_TIME, 0);
		// The comparison is strict, so at exactly AD_SHOW_CONTROL_TIME after the stamp the count
		// still stands.
		if (currentTime - lastShownTime > Constants.AD_SHOW_CONTROL_TIME) {
			return 0;
		}
		return preference.getInt(PREF_KEY_SHOWN_TIMES_TODAY, 0);
	}

}
