/*
 * Decides when an ad is shown by using a score. Four kinds of event each raise it by one: setAd,
 * the ad property arriving from LoadAdPropertyTask through the handler, the ad finishing loading,
 * and the first show() call. Once the score reaches AD_SHOW_SCORE and today's show count from the
 * preference helper is below the property's daily limit, the ad is shown and the count is raised.
 * The ad is loaded only once the property exists. After release, handler messages and show calls
 * do nothing.
 */
package com.nordetix.ad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.nordetix.ad.bean.Ad;
import com.nordetix.ad.bean.AdProperty;
import com.nordetix.ad.bean.AdSize;
import com.nordetix.ad.exception.AdmobKeyNotFoundException;
import com.nordetix.ad.inf.OnAdStateChangeListener;
import com.nordetix.ad.preference.AbsAdPreference;
import com.nordetix.ad.task.LoadAdPropertyTask;
import com.nordetix.moreapp.util.RCAppUtils;

public class AdController implements AdControllerInf {

	/**
	 * Example order: setAd gives 1, property loaded 2, show() 3, ad loaded 4, and the ad shows.
	 * The check is >=, so any later event calls showAd again.
	 */
	private static final int AD_SHOW_SCORE = 4;
	private Context mContext;
	/** 广告是否已经显示了 */
	private boolean mIsShown = false;
	/** 当前展示得分 */
	private int mCurrentScore = 0;
	private boolean isFinished = false;
	private AdProperty mAdProperty;
	private String mAdMobKey;
	private AbsAdPreference mAdPreferenceHelper;
	private Ad mAd;
	private LoadAdPropertyTask mLoadAdPropertyTask;
	private OnAdStateChangeListener mAdStateChangeListener;
	/**
	 * Bound to the looper of the thread that builds the controller. The task posts
	 * MSG_WHAT_AD_PROPERTY_LOADED with the AdProperty as obj.
	 */
	private Handler mAdControllerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 广告属性加载成功
			case LoadAdPropertyTask.MSG_WHAT_AD_PROPERTY_LOADED:
				if (isFinished) {
					return;
				}
				AdProperty ap = (AdProperty) msg.obj;
				// The fetched property is saved to preferences before the second finished check,
				// but it is adopted only if the controller is still live.
				mAdPreferenceHelper.setAdProperty(mContext, ap);

				if (isFinished) {
					return;
				}
				mAdProperty = ap;
				// The property's arrival counts as one score event.
				addShowScore();
				if (isCouldShowAd()) {
					loadAd();
				}
				break;
			}
		};
	};

	public AdController(Context context, AdSize adSize)
			throws PackageManager.NameNotFoundException, ReflectiveOperationException {
		// Keeping the application context means the controller does not hold on to the caller's
		// Activity.
		mContext = context.getApplicationContext();

		// 获取admob的ID
		if (adSize == AdSize.INTERSTITIAL) {
			mAdMobKey = RCAppUtils.getMetaDataString(context,
					Constants.META_DATA_KEY_ADMOB_KEY_INTERSTITIAL);
			if (TextUtils.isEmpty(mAdMobKey)) {
				throw new AdmobKeyNotFoundException();
			}
		}
		mAdPreferenceHelper = adSize.getPreference();
		loadAdProperty(adSize);
	}

	private void loadAdProperty(AdSize adSize) throws PackageManager.NameNotFoundException {
		mLoadAdPropertyTask = new LoadAdPropertyTask(mContext,
				mAdControllerHandler, adSize);
		mLoadAdPropertyTask.start();
	}

	/**
	 * Called from the handler, the ad listener and the public methods; synchronized keeps the
	 * increment and the threshold check together.
	 */
	private synchronized void addShowScore() {
		mCurrentScore++;
		if (mCurrentScore >= AD_SHOW_SCORE) {
			showAd();
		}
	}

	protected void loadAd() {
		if (null != mAd) {
			mAd.loadAd();
		}
	}

	private void showAd() {
		// Rechecks the daily limit at the moment of showing. For example, with a limit of 1 and
		// one show already counted today, nothing happens.
		if (isCouldShowAd()) {
			mAd.show();
			mAdPreferenceHelper.addShowTime(mContext);
		}
	}

	private boolean isCouldShowAd() {
		return (null != mAdProperty)
				&& (getAdShownTimeToday() < mAdProperty.getShowTimeOneDay());
	}

	private int getAdShownTimeToday() {

		return mAdPreferenceHelper.getAdShownTimeToday(mContext);
	}

	@Override
	public void show() {
		if (isFinished) {
			return;
		}
		// Only the first show() call counts toward the score.
		if (!mIsShown) {
			addShowScore();
			mIsShown = true;
		}
	}

	@Override
	public void release() {
		// Set first so that a pending property message and later ad callbacks are ignored.
		isFinished = true;
		mContext = null;
		mLoadAdPropertyTask.setCancel();
		mLoadAdPropertyTask = null;
		mAd.release();
	}

	@Override
	public void setOnAdStateChangeListener(OnAdStateChangeListener listener) {
		mAdStateChangeListener = listener;
	}

	/**
	 * Only onAdLoaded feeds the score; open and close are forwarded to the caller's listener.
	 */
	private AdListener mAdListener = new AdListener() {

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			if (!isFinished) {
				addShowScore();
			}
		}

		@Override
		public void onAdClosed() {
			if (null != mAdStateChangeListener) {
				mAdStateChangeListener.onAdClosed();
			}
		}

		@Override
		public void onAdOpened() {
			if (null != mAdStateChangeListener) {
				mAdStateChangeListener.onAdOpened();
			}
		}

	};

	@Override
	public void setAd(Ad ad) {
		mAd = ad;
		// The key comes from the constructor and is null for the custom popup, which ignores it.
		mAd.setAdUnitId(mAdMobKey);
		mAd.setAdListener(mAdListener);
		// Loads now only if the property already arrived; otherwise the handler starts the load.
		if (isCouldShowAd()) {
			loadAd();
		}
		addShowScore();
	}

}
