/*
 * Callback pair for hearing when an ad opens or closes.
 */
package com.nordetix.ad.inf;

public interface OnAdStateChangeListener {
	public void onAdClosed();
	public void onAdOpened();
}
