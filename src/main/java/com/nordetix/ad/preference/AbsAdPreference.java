/*
 * Base for per-ad-type stores that save an ad's settings and how often it was shown, with helpers
 * that open a private preferences file and build a store by reflection.
 */
package com.nordetix.ad.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordetix.ad.bean.AdProperty;

import java.lang.reflect.InvocationTargetException;

public abstract class AbsAdPreference {

	public abstract void  addShowTime(Context context);
	public abstract AdProperty getAdProperty(Context context);
	public abstract void setAdProperty(Context context,AdProperty property);
	public abstract int getAdShownTimeToday(Context context);
	
	public static final SharedPreferences getPreference(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * The class needs a public no-argument constructor, and reflection failures reach the caller
	 * as the declared checked exceptions.
	 */
	public static final AbsAdPreference getInstance(Class<? extends AbsAdPreference> cls) throws InstantiationException,
	IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
		return cls.getConstructor().newInstance();
	}
}
