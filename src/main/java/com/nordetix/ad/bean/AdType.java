/*
 * Numeric ad source codes: custom or AdMob.
 */
package com.nordetix.ad.bean;

public class AdType {

	public static final int CUSTOM = 0;
	public static final int ADMOB = 1;
}
