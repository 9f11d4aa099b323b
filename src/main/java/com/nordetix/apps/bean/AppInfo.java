/*
 * Serializable base holding only an app id, which the adapters also use as the row id.
 */
package com.nordetix.apps.bean;

import java.io.Serializable;

public class AppInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private final int appId;

	public AppInfo(int appId) {
		this.appId = appId;
	}

	public int getAppId() {
		return appId;
	}
}
