/*
 * Hosts one smart-banner AdView inside a LinearLayout. Whichever constructor inflation or code
 * uses, init builds the AdView, adds it as the only child and requests an ad at once. The screen
 * that owns it must forward its lifecycle through pause, resum and destroy, which pass straight to
 * the AdView.
 */
package com.nordetix.picflow.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

@SuppressLint("NewApi")
public class AdmobLayout extends LinearLayout{

	  private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	  
	  private AdView adView;
	public AdmobLayout(Context context) {
		super(context);
		init(context);
	}

	public AdmobLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AdmobLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The context must be an Activity, or the cast throws ClassCastException before any child is
	 * added.
	 */
	private void init(Context ctx){
		// Create the ad view.
		adView = new AdView((Activity)ctx);
	    // Set the ad size and ad unit ID.
	    adView.setAdSize(AdSize.SMART_BANNER);
	    adView.setAdUnitId(AD_UNIT_ID);

	    addView(adView);
	    // Load ads into the ad view.
	    adView.loadAd(new AdRequest.Builder().build());
	}
	
	public void pause(){
		adView.pause();
	}
	
	public void resum(){
		adView.resume();
	}
	
	public void destroy(){
		adView.destroy();
	}
}
