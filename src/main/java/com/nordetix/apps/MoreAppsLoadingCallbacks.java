/*
 * Callback for a load of app entries: it gets the list, a flag and a data string on success, or a
 * bare failure call.
 */
package com.nordetix.apps;

import com.nordetix.apps.bean.AppInfo;

import java.util.List;

public interface MoreAppsLoadingCallbacks {
	void onLoaded(List<? extends AppInfo> appinfos, boolean hasNew, String data);

	void onFailed();
}
