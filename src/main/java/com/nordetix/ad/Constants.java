/*
 * Time spans and manifest meta-data key names shared by the ad code.
 */
package com.nordetix.ad;

public class Constants {

	/**
	 * 1000*60*60*24 = 86,400,000 milliseconds.
	 */
	private static final long ONE_DAY = 1000 * 60 * 60 * 24;
	public static final String META_DATA_KEY_ADMOB_KEY_INTERSTITIAL = "admob_key_interstitial";
	public static final String META_DATA_KEY_ADMOB_KEY_BANNER = "admob_key_banner";
	/**
	 * 值：毫秒<br>
	 * 作用：每隔一天向服务器请求一次广告数据
	 */
	public static final long AD_PROPERTY_REQUEST_DELAY_TIME = ONE_DAY;

	public static final long AD_SHOW_CONTROL_TIME = ONE_DAY;
}
