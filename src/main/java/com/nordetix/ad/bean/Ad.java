/*
 * Operations AdController drives on either ad kind: key, load, listener, show, release.
 */
package com.nordetix.ad.bean;

import com.google.android.gms.ads.AdListener;

public interface Ad {

	void setAdUnitId(String adUnitId);

	void loadAd();

	void setAdListener(AdListener adListener);

	void show();

	void release();

}
