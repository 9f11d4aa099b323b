/*
 * Immutable record of one listed app, filled in a single constructor call and read through
 * getters. It is serializable through AppInfo, which holds the id.
 */
package com.nordetix.apps.bean;

public class AndroidApp extends AppInfo {
	private static final long serialVersionUID = 1L;
	private final String appName;
	/**
	 * Matched against installed packages by AppListAdapter to choose the row label.
	 */
	private final String packageName;
	/**
	 * Loaded into the row icon by both list adapters.
	 */
	private final String iconUrl;
	private final String detailUrl;
	/**
	 * Shown as the second line of a row by AndroidAppsAdapter.
	 */
	private final String desc;
	/**
	 * Used as the rating bar value by AppListAdapter.
	 */
	private final int level;
	private final String price;
	private final int commentCount;
	private final String cate;
	private final int state;

	/**
	 * The id goes to AppInfo; every other field is final and set only here.
	 */
	public AndroidApp(int appId, String appName, String packageName, String iconUrl, String detailUrl,
			String desc, int level, String price, int commentCount, String cate, int state) {
		super(appId);
		this.appName = appName;
		this.packageName = packageName;
		this.iconUrl = iconUrl;
		this.detailUrl = detailUrl;
		this.desc = desc;
		this.level = level;
		this.price = price;
		this.commentCount = commentCount;
		this.cate = cate;
		this.state = state;
	}

	public String getAppName() {
		return appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public String getDesc() {
		return desc;
	}

	public int getLevel() {
		return level;
	}

	public String getPrice() {
		return price;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public String getCate() {
		return cate;
	}

	public int getState() {
		return state;
	}
}
