/*
 * Ad kinds. On the first getPreference call, each is bound to its own preference store through
 * AbsAdPreference.getInstance, and the store is cached in the enum constant. Every controller of
 * one kind therefore shares the same store. Reflection errors from creating it propagate to the
 * caller.
 */
package com.nordetix.ad.bean;

import com.nordetix.ad.preference.AbsAdPreference;
import com.nordetix.ad.preference.AdPreference;
import com.nordetix.ad.preference.CustomAdPreference;

import java.lang.reflect.InvocationTargetException;

public enum AdSize {
	/** 全屏广告 */
	INTERSTITIAL, CUSTOM_POPUP;

	private AbsAdPreference preference;

	public AbsAdPreference getPreference()
			throws InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException,
			NoSuchMethodException {
		if (null == preference) {
			if (this == INTERSTITIAL) {
				preference = AbsAdPreference.getInstance(AdPreference.class);
			} else if (this == CUSTOM_POPUP) {
				preference = AbsAdPreference
						.getInstance(CustomAdPreference.class);
			}
		}
		return preference;
	}
}
