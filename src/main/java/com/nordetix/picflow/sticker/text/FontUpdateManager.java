/*
 * Checks a remote endpoint about once per 24 hours for the highest font id on offer and stores it
 * in the "font_update" preferences, so the UI can tell whether fonts newer than those already
 * shown exist. startRequest checks the time of the last successful response and then runs a
 * FontUpdateCheckTask. That task posts to the server in the background and, back on the main
 * thread, saves the returned id and the current time. hasNewFont compares the stored server id
 * with the id the UI last recorded through setMaxShownFontId.
 */
package com.nordetix.picflow.sticker.text;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.nordetix.picflow.MyApplication;
import com.nordetix.picflow.util.SharedPreferencesUtil;

import org.json.JSONObject;

public class FontUpdateManager {

	/**
	 * 1000*60*60*24 is 86,400,000, below the int limit, so the int product is exact before it
	 * widens to long.
	 */
	private static final long EXPIRE_TIME = 1000 * 60 * 60 * 24; // last check
																	// will
																	// continue
																	// 24
																	// hours

	private static final String PREF_NAME = "font_update";

	private static final String PREF_KEY_LAST_REQUEST_TIME = "last_request_time";

	private static final String PREF_KEY_SERVER_FONT_MAX_ID = "font_max_id_server";

	private static final String PREF_KEY_SHOWN_FONT_MAX_ID = "font_max_id_shown";

	private static FontUpdateManager mInstance;

	/**
	 * Holds the current or most recent check; an AsyncTask runs only once, so a finished one is
	 * replaced rather than executed again.
	 */
	private FontUpdateCheckTask mTask;

	private FontUpdateManager() {
	}

	public static final FontUpdateManager getInstance() {
		if (mInstance == null) {
			mInstance = new FontUpdateManager();
		}
		return mInstance;
	}

	public void startRequest() {
		Context context = MyApplication.getInstance();

		// The stored time defaults to 0, so on a fresh install the first call always passes this
		// check.
		if (isLastResponseExpired(context)) {

			if (isNeedInitTask()) {
				mTask = new FontUpdateCheckTask();
			}

			// A task that is still RUNNING is neither replaced nor restarted, so repeated calls
			// during one check send no second request.
			if (mTask.getStatus() == AsyncTask.Status.PENDING) {
				try {
					mTask.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	private boolean isNeedInitTask() {
		return mTask == null
				|| (mTask != null && mTask.getStatus() == AsyncTask.Status.FINISHED);
	}

	private static long getLastRequestTime(Context context) {
		return SharedPreferencesUtil.getLong(context, PREF_NAME,
				PREF_KEY_LAST_REQUEST_TIME, 0);
	}

	private static void setLastRequestTime(Context context, long time) {
		SharedPreferencesUtil.setLong(context, PREF_NAME,
				PREF_KEY_LAST_REQUEST_TIME, time);
	}

	private static int getMaxServerFontId(Context context) {
		return SharedPreferencesUtil.getInt(context, PREF_NAME,
				PREF_KEY_SERVER_FONT_MAX_ID, 0);
	}

	private static int getMaxShownFontId(Context context) {
		return SharedPreferencesUtil.getInt(context, PREF_NAME,
				PREF_KEY_SHOWN_FONT_MAX_ID, 0);
	}

	private static void setMaxServerFontId(Context context, int maxId) {
		SharedPreferencesUtil.setInt(context, PREF_NAME,
				PREF_KEY_SERVER_FONT_MAX_ID, maxId);
	}

	public void setMaxShownFontId(int maxId) {
		SharedPreferencesUtil.setInt(MyApplication.getInstance(), PREF_NAME,
				PREF_KEY_SHOWN_FONT_MAX_ID, maxId);
	}

	public boolean hasNewFont() {
		int maxShownFontId = getMaxShownFontId(MyApplication.getInstance());
		int maxServerFontId = getMaxServerFontId(MyApplication.getInstance());
		// Both ids default to 0, so this stays false until a server id above the shown id is
		// stored; for example, server 12 and shown 10 give true.
		return (maxServerFontId - maxShownFontId) > 0;
	}

	private static boolean isLastResponseExpired(Context context) {
		// Example: a last success 25 hours ago gives 90,000,000 ms, which is above EXPIRE_TIME, so
		// a new check runs.
		return (System.currentTimeMillis() - getLastRequestTime(context)) > EXPIRE_TIME;
	}

	class FontUpdateCheckTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {

			Integer maxId = null;

			try {
				String url = "http://font.example/multiplatresweb/external/getFontMaxidV1.do";

				// This runs off the main thread; any exception here, including a malformed JSON
				// body or a missing key, is caught below and leaves the result null.
				String response = UrlUtil.sendPost(url, null);

				if (!TextUtils.isEmpty(response)) {
					JSONObject jsonObj = new JSONObject(response);
					int resultState = jsonObj.getInt("status");
					// Only a status of exactly 10000 yields an id; any other status leaves maxId
					// null.
					if (10000 == resultState) {
						maxId = jsonObj.getInt("maxId");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return maxId;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// The time is recorded only for a usable result, so a failed or rejected check is
			// retried on the next startRequest instead of waiting 24 hours.
			if (result != null) {
				setLastRequestTime(MyApplication.getInstance(),
						System.currentTimeMillis());
				setMaxServerFontId(MyApplication.getInstance(), result);
			}

		}

	}
}
