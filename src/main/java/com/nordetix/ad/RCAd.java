/*
 * Public entry point. It creates the Ad for the given size and an AdController, then joins them
 * with setAd. Every other call is forwarded to the controller, and each forward is guarded against
 * a missing controller.
 */
package com.nordetix.ad;

import android.content.Context;

import com.nordetix.ad.bean.Ad;
import com.nordetix.ad.bean.AdSize;
import com.nordetix.ad.bean.FullScreenAd;
import com.nordetix.ad.bean.RCPopupAd;
import com.nordetix.ad.inf.OnAdStateChangeListener;

public class RCAd {

	private AdController mController;

	public RCAd(Context context, AdSize adSize) throws Exception {
		Ad ad = null;
		switch (adSize) {
		case INTERSTITIAL:
			ad = new FullScreenAd(context);
			break;

		case CUSTOM_POPUP:
			ad = new RCPopupAd(context);
			break;

		}
		if (null != ad) {
			// For INTERSTITIAL without the AdMob meta-data key, this throws out of the RCAd
			// constructor.
			mController = new AdController(context, adSize);
			mController.setAd(ad);
		}
	}

	public void setOnAdStateChangeListener(OnAdStateChangeListener adStateChangeListener) {
		if (null != mController) {
			mController.setOnAdStateChangeListener(adStateChangeListener);
		}
	}

	public void show() {
		if (null != mController) {
			mController.show();
		}
	}

	public void release() {
		if (null != mController) {
			mController.release();
		}
	}
}
