/*
 * Store for app entries: saves a list, reads it back, counts the entries and closes.
 */
package com.nordetix.apps.db;

import com.nordetix.apps.bean.AndroidApp;

import java.util.List;

public interface MoreAppDatabase {
	void saveApps(List<AndroidApp> apps);

	List<AndroidApp> getApps();

	void close();

	int getAppCount();
}
