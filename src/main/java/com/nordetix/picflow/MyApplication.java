/*
 * Sets up process-wide services when the application is created. In order it stores the static
 * instance, installs an Analytics exception reporter, starts CrashHandler, registers for GCM and
 * configures Universal Image Loader with an unlimited disc cache. getInstance returns null until
 * onCreate has run. It also lazily caches the action bar Typeface and one Analytics Tracker for
 * each TrackerName.
 */
package com.nordetix.picflow;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.os.StrictMode;
import android.util.Log;

import com.google.android.gcm.ServerUtilities;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nordetix.picflow.R;
import com.nordetix.picflow.ad.PicFlowGCM;
import com.nordetix.picflow.constants.Constants;
import com.nordetix.picflow.util.CrashHandler;

import java.io.File;
import java.util.HashMap;

import org.apache.http.client.HttpClient;

public class MyApplication extends Application {
	private final String TAG = MyApplication.class.getSimpleName();
	/**
	 * This only takes the library singleton; the loader is usable after the init call at the end
	 * of onCreate.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	public boolean isLogin = false;
	private HttpClient httpClient;
	private static MyApplication instance;
	private Typeface mTitleTypeface;
	private static final String GA_PROPERTY_ID = "UA-XXXXXXXX-X";
	
	public static enum TrackerName {
		 APP_TRACKER, // 应用级别的执行跟踪
		 GLOBAL_TRACKER, // 整个公司, 所有应用跟踪
	}
	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	@Override
	public void onCreate() {
		super.onCreate();
		// The instance is set first so that code running during the rest of onCreate can already
		// reach getInstance.
		instance = this;
		// The reporter wraps the default handler that was current at this moment and passes each
		// crash on to it after reporting.
		initUnCatchExceptionHandler();
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		
		// A GCM registration failure is printed and does not stop startup.
		try {	
			ServerUtilities.register(MyApplication.this);
			ServerUtilities.setRCGcmOperation(new PicFlowGCM());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The directory is created before it is handed to UnlimitedDiscCache.
		File cacheDir = new File(Constants.IMAGE_LOADER_CACHE_PATH);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// create universal image loader 
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())  
	     .discCacheFileNameGenerator(new Md5FileNameGenerator())
	     .discCache(new UnlimitedDiscCache(cacheDir))
	     .build();
		// Cached files are named by the MD5 of their URI, and the disc cache has no size limit.
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * This has effect only in debuggable builds. There, penaltyDeath kills the process when a
	 * leaked SQLite object is found.
	 */
	public void initStrictMode(Context context) {
		 boolean debug= (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;  
		  if (debug) {
			Log.e(TAG, "....." );
		  	StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()  
		           .detectDiskReads()  
		           .detectDiskWrites()  
		           .detectNetwork()
		           .penaltyLog()  
		           .build());  
		  	StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()  
		          .detectLeakedSqlLiteObjects()  
		          .penaltyLog()  
		          .penaltyDeath()
		          .build());  
		  }
	}
	
	public Typeface getActionbarTitleTypeface() {
		// The font is loaded from assets on the first call only.
		if (mTitleTypeface == null) {
			mTitleTypeface = Typeface.createFromAsset(getAssets(), "raleway_thin.ttf");
		}
		return mTitleTypeface;
	}
	
	public static MyApplication getInstance() {
		return instance;
	}
	private void initUnCatchExceptionHandler() {
		Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
		    getTracker(TrackerName.APP_TRACKER),
		    Thread.getDefaultUncaughtExceptionHandler(), this);
		Thread.setDefaultUncaughtExceptionHandler(myHandler);
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * It is synchronized so that two threads asking first for the same name cannot create two
	 * trackers.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			// APP_TRACKER is built from the property ID; every other name uses the global_tracker
			// XML configuration.
			Tracker t = (trackerId == TrackerName.APP_TRACKER) ? analytics
					.newTracker(GA_PROPERTY_ID) : (trackerId == TrackerName.GLOBAL_TRACKER) ? analytics
					.newTracker(R.xml.global_tracker) : analytics.newTracker(R.xml.global_tracker);
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}
	
}
