/*
 * Gives access to the app database and picks the app to share, rotating through the stored apps by
 * remembering the last shared id.
 */
package com.nordetix.apps.db;

import android.content.Context;

import com.nordetix.apps.RCAppsKeeper;
import com.nordetix.apps.bean.AndroidApp;
import com.nordetix.moreapp.util.AndroidAppUtils;

import java.util.List;

public class DatabaseHelper {

	public static final MoreAppDatabase getDatabase(Context context){
		return SQLiteMoreAppDatabase.getInstance(context);
	}

	public static AndroidApp getShareApp(Context context) {
		int lastAppId = RCAppsKeeper.getLastShareAppId(context);
		List<AndroidApp> apps = getDatabase(context).getApps();
		AndroidApp result = AndroidAppUtils.getNextApp(context, lastAppId, apps, false);
		// If no next app is found, the first stored app is returned and the saved id is not
		// updated. With no stored apps the result is null.
		if(result != null) {
			RCAppsKeeper.setLastShareAppId(context, result.getAppId());
		} else if(apps != null && apps.size() > 0) {
			result = apps.get(0);
		}
		
		return result;
	}
}
