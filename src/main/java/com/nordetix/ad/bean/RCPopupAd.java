/*
 * In-house ad that shows a dialog promoting another app from the local app database. loadAd starts
 * LoadPopupAppTask, a background thread that picks the app after the last one shown. It posts that
 * app to the handler, which stores it and reports loaded or failed through the AdMob AdListener.
 * show builds the dialog once, records the shown app, and reports open. Dismissing the dialog
 * reports close. release makes late results and later shows do nothing.
 */
package com.nordetix.ad.bean;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdListener;
import com.nordetix.ad.widget.RCPopupDialog;
import com.nordetix.apps.RCAppsKeeper;
import com.nordetix.apps.bean.AndroidApp;
import com.nordetix.apps.db.DatabaseHelper;
import com.nordetix.apps.umeng.EventUtil;
import com.nordetix.moreapp.util.AndroidAppUtils;

import java.util.List;

public class RCPopupAd implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, Ad {

	private AndroidApp mPopupApp;
	private Context mContext;
	private AdListener mListener;
	private LoadPopupAppTask mTask;
	private Dialog mDialog;
	private boolean mIsRelease;
	private static final int MSG_WHAT_SUCCESS = 10000;
	/**
	 * Runs on the thread that constructed the ad, so listener callbacks arrive there rather than
	 * on the loader thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_SUCCESS:
				if (mIsRelease) {
					return;
				}
				AndroidApp popupApp = (AndroidApp) msg.obj;
				// Null when the database was empty, no app was chosen, or loading threw; that case
				// is reported as a load failure with code 0.
				if (popupApp != null) {
					mPopupApp = popupApp;
					mListener.onAdLoaded();
				} else {
					mListener.onAdFailedToLoad(0);
				}
				break;
			}
		};
	};

	public RCPopupAd(Context context) {
		mContext = context;
	}

	@Override
	public void setAdUnitId(String adUnitId) {
	}

	@Override
	public void loadAd() {
		mTask = new LoadPopupAppTask();
		mTask.execute();
	}

	@Override
	public void setAdListener(AdListener adListener) {
		mListener = adListener;
		// If an app loaded before the listener was set, the loaded event is replayed so
		// AdController still counts it.
		if (mPopupApp != null) {
			mListener.onAdLoaded();
		}
	}

	@Override
	public void show() {
		try {
			if (mIsRelease || mPopupApp == null) {
				return;
			}
			boolean isShow = true;
			// The dialog is created once and reused. A show call while it is visible neither
			// reopens it nor reports another open.
			if (mDialog == null) {
				mDialog = new RCPopupDialog(mContext, mPopupApp);
				mDialog.setOnDismissListener(this);
				mDialog.setOnCancelListener(this);
			} else if (mDialog.isShowing()) {
				isShow = false;
			}
			if (isShow) {
				mDialog.show();
				EventUtil.Popup.show(mContext, mPopupApp.getAppName());
				// Stores the shown app's id, so the next load's getNextApp starts after it.
				RCAppsKeeper.setLastAdAppId(mContext, mPopupApp.getAppId());
				if (null != mListener) {
					mListener.onAdOpened();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void release() {
		// Checked by the handler and the loader thread so that late results are dropped.
		mIsRelease = true;
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mPopupApp = null;
		mContext = null;
		mListener = null;
	}

	/**
	 * A cancelled dialog is dismissed too, and onDismiss reports the close once.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
	}

	private void onDialogClose() {
		if (null != mListener) {
			mListener.onAdClosed();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		onDialogClose();
	}

	class LoadPopupAppTask extends Thread {

		@Override
		public void run() {
			super.run();
			AndroidApp popupApp = null;
			try {
				// Runs off the main thread. Any exception leaves popupApp null, which later counts
				// as a failed load.
				List<AndroidApp> list = DatabaseHelper.getDatabase(mContext)
						.getApps();

				if (null != list) {
					int lastPopupedAppId = RCAppsKeeper
							.getLastAdAppId(mContext);

					popupApp = AndroidAppUtils.getNextApp(mContext,
							lastPopupedAppId, list, true);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Skips posting once released; the handler checks again in case release happens after
			// the post.
			if (!mIsRelease) {
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_WHAT_SUCCESS;
				msg.obj = popupApp;
				mHandler.sendMessage(msg);
			}
		}

		public void execute() {
			super.start();
		}

	}
}
