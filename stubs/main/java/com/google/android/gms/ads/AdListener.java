package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdListener: callbacks that do nothing unless overridden.
 */
public class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}

	public void onAdOpened() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
