/*
 * Controls one ad: it is given the ad and a state listener, and can show and release it.
 */
package com.nordetix.ad;

import com.nordetix.ad.bean.Ad;
import com.nordetix.ad.inf.OnAdStateChangeListener;

public interface AdControllerInf {
	void show();

	void release();

	void setOnAdStateChangeListener(OnAdStateChangeListener listener);

	void setAd(Ad ad);
}
