/*
 * Ad settings: whether ads are on and how many times a day one may be shown.
 */
package com.nordetix.ad.bean;

/**
 * <strong>广告数据</strong><br>
 * <br>
 */
public class AdProperty {

	/** 广告是否打开 */
	private boolean isOpen;
	/** 广告在一天内展现的次数 */
	private int showTimeOneDay;
	/** 默认每天展现的次数 */
	public static final int DEFAULT_AD_SHOW_COUNT = 1;

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public int getShowTimeOneDay() {
		return showTimeOneDay;
	}

	public void setShowTimeOneDay(int showTimeOneDay) {
		this.showTimeOneDay = showTimeOneDay;
	}

	/**
	 * Defaults: ads on, limited to one show per day.
	 */
	public static AdProperty getDefaultAdProperty() {
		AdProperty adProperty = new AdProperty();
		adProperty.setOpen(true);
		adProperty.setShowTimeOneDay(DEFAULT_AD_SHOW_COUNT);
		return adProperty;
	}
}
