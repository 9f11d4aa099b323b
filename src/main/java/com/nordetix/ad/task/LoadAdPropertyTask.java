/*
 * Background thread that resolves one ad type's settings and posts them to a Handler as message
 * MSG_WHAT_AD_PROPERTY_LOADED. It starts from the settings cached in the ad size's preference
 * store. It asks the server only when nothing is cached or when the last successful request,
 * shared by all tasks through a static stamp, is older than
 * Constants.AD_PROPERTY_REQUEST_DELAY_TIME. A server reply updates the stores for both the
 * interstitial and custom popup sizes. Another thread may call setCancel to stop delivery.
 */
package com.nordetix.ad.task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.nordetix.ad.Constants;
import com.nordetix.ad.bean.AdProperty;
import com.nordetix.ad.bean.AdSize;
import com.nordetix.ad.exception.RCAdIdNotFoundException;
import com.nordetix.moreapp.util.DoPost;
import com.nordetix.moreapp.util.RCAppUtils;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadAdPropertyTask extends Thread {
	public static final int MSG_WHAT_AD_PROPERTY_LOADED = 1000;
	private static final String URL = "http://ads.adplatform.example/AdlayoutBossWeb/platform/getAdvConrol.do";
	private static final int RESPONSE_STATUS_OK = 0;

	private Handler mResultHandler;
	private AdProperty mCacheProperty;
	private int mRcAdId;
	private Context mApplicationContext;
	private boolean isCanceled = false;
	/**
	 * Static, so one successful fetch spares every later task a request until the delay passes; it
	 * stays 0 until a fetch succeeds.
	 */
	private static long lastRequestTime;
	private AdSize mAdSize;

	public LoadAdPropertyTask(Context context, Handler resultHandler,AdSize adSize) throws PackageManager.NameNotFoundException {
		this.mAdSize = adSize;
		mApplicationContext  = context.getApplicationContext();
		mResultHandler = resultHandler;
		// The cache is read here, on the thread that builds the task, not in run.
		mCacheProperty = getCachedAdProperty(context,adSize);
		mRcAdId = RCAppUtils.getRCAdId(context);
		// A zero id means no ad id was found, and the task cannot be built.
		if (mRcAdId == 0) {
			throw new RCAdIdNotFoundException();
		}
	}
	
	private AdProperty getCachedAdProperty(Context context,AdSize adSize) {
		AdProperty cachedProperty = null;
		try {
			// Reflection errors from building the store are only printed, which leaves the cache
			// null so run fetches from the network.
			cachedProperty = adSize.getPreference().getAdProperty(context);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return cachedProperty;
	}

	@Override
	public void run() {
		super.run();
		AdProperty resultProperty = mCacheProperty;
		if (resultProperty == null || isOutTime()) {
			AdProperty netProperty = null;
			try {
				String response = getPropertyFromNet();
				Log.e("response", response);
				if (!TextUtils.isEmpty(response)) {
					netProperty = getAdPropertyFromResponse(response);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failed or empty fetch keeps the cache, or else the default, without stamping
			// lastRequestTime, so the next task retries.
			if (netProperty != null) {
				resultProperty = netProperty;
				lastRequestTime = System.currentTimeMillis();
			} else if (resultProperty == null) {
				resultProperty = AdProperty.getDefaultAdProperty();
			}
		}

		// The cancel check and send are under the lock that setCancel takes.
		synchronized (this) {
			if (!isCanceled())
				sendProperty(resultProperty);
		}
	}

	private AdProperty getAdPropertyFromResponse(String response) throws JSONException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
		AdProperty resultAdProperty= null;
		JSONObject jsonRes = new JSONObject(response);
		// A missing status reads as -1, and the method returns null.
		int status = jsonRes.optInt("status", -1);
		if (status == RESPONSE_STATUS_OK) {
			String responseProperties = jsonRes.getString("advertising");
			// The list is ordered popup first, interstitial second. For "3,5" the popup gets 3
			// shows and is open, and the interstitial gets 5; a 0 closes that type. Fewer than two
			// items or a non-number throws, and run catches it.
			String propertyStrings[] = responseProperties.split(",");
			int admobTime = Integer.parseInt(propertyStrings[1]);
			int popupTime = Integer.parseInt(propertyStrings[0]);
			AdProperty mobProperty = new AdProperty();
			mobProperty.setOpen(admobTime > 0);
			mobProperty.setShowTimeOneDay(admobTime);
			
			AdProperty popupProperty = new AdProperty();
			popupProperty.setOpen(popupTime > 0);
			popupProperty.setShowTimeOneDay(popupTime);
			// Both stores are saved whichever size this task serves, so one reply refreshes the
			// cache for each.
			if (mApplicationContext != null) {
				AdSize.CUSTOM_POPUP.getPreference().setAdProperty(mApplicationContext, popupProperty);
				AdSize.INTERSTITIAL.getPreference().setAdProperty(mApplicationContext, mobProperty);
			}
			// Any other size gets null, so run falls back to its cache or to the default.
			if (mAdSize == AdSize.INTERSTITIAL) {
				resultAdProperty = mobProperty;
			} else if (mAdSize == AdSize.CUSTOM_POPUP) {
				resultAdProperty = popupProperty;
			}
		}
		return resultAdProperty;
	}

	private String getPropertyFromNet() {
		String resultRes = null;
		try {
			JSONObject object = new JSONObject();
			object.put("app_id", mRcAdId);
			// Returns null when building the body or posting throws.
			resultRes = DoPost.doPost(URL, object.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultRes;
	}

	private boolean isOutTime() {
		long currentTime = System.currentTimeMillis();
		return currentTime - lastRequestTime > Constants.AD_PROPERTY_REQUEST_DELAY_TIME;
	}

	private void sendProperty(AdProperty property) {
		Message msg = mResultHandler.obtainMessage();
		msg.what = MSG_WHAT_AD_PROPERTY_LOADED;
		msg.obj = property;
		mResultHandler.sendMessage(msg);
	}

	/**
	 * Taking the lock means a send already under way in run finishes first; once this returns, no
	 * message is sent.
	 */
	public synchronized void setCancel() {
		isCanceled = true;
		mResultHandler = null;
	}

	public synchronized boolean isCanceled() {
		return isCanceled;
	}
}
