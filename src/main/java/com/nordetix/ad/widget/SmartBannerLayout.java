/*
 * Wraps one smart-size banner ad view in a LinearLayout, which builds the view and starts loading
 * an ad during construction, whether the layout is created in code or inflated from XML. The host
 * must forward its pause, resume and destroy calls to the matching methods here.
 */
package com.nordetix.ad.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nordetix.moreapp.util.RCAppUtils;

public class SmartBannerLayout extends LinearLayout
{
    private AdView mAdView;
    public SmartBannerLayout(Context context)
    {
        super(context);
        init(context);
    }
    
    public SmartBannerLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context ctx) {
        // The ad unit id is the value that RCAppUtils finds under this meta-data key.
        String adUnitId = RCAppUtils.getMetaDataString(getContext(), "admob_key_banner");
        mAdView = AdViewBuilder.createAdView(ctx, adUnitId);
        addView(mAdView);
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    public void pause() {
        mAdView.pause();
    }
    
    public void destroy() {
        mAdView.destroy();
    }
    
    public void resume() {
        mAdView.resume();
    }
    
    public static class AdViewBuilder {
        public static AdView createAdView(Context context, String adUnitId) {
            // This cast requires the layout to be created with an Activity context; any other
            // context throws ClassCastException here.
            AdView adView = new AdView((Activity)context);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(adUnitId);
            return adView;
        }
    }
}
