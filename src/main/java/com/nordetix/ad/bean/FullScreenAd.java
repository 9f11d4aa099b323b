/*
 * Wraps the AdMob InterstitialAd behind Ad. Every SDK call is caught and its exception printed, so
 * SDK failures never reach AdController. show displays only after the interstitial has finished
 * loading, and release does nothing.
 */
package com.nordetix.ad.bean;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class FullScreenAd implements Ad {
	private InterstitialAd mAd;
	public FullScreenAd(Context context) {
		mAd = new InterstitialAd(context);
	}

	@Override
	public void setAdUnitId(String adUnitId) {
		try {
			mAd.setAdUnitId(adUnitId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadAd() {
		try {
			// Builds a new default request on each load.
			AdRequest adRequest = new AdRequest.Builder()
					.build();
			mAd.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void show() {
		try {
			if (mAd.isLoaded()) {
				mAd.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setAdListener(AdListener adListener) {
		try {
			mAd.setAdListener(adListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void release() {
	}

}
