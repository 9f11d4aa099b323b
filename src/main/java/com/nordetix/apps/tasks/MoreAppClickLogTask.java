/*
 * Runnable that posts one click record as JSON to the log address on whichever thread runs it.
 */
package com.nordetix.apps.tasks;

import android.content.Context;

import com.nordetix.moreapp.util.DoPost;
import com.nordetix.moreapp.util.RCAppUtils;

import org.json.JSONObject;

/**
 * Logs a click on a listed app (type 1 from the lists, 3 from the popup); failures are only
 * printed.
 */
public class MoreAppClickLogTask implements Runnable {
	private static final String URL = "http://api.example/pbweb/moreapps/clickLog.do";
	private final Context mContext;
	private final int mAppId;
	private final int mType;

	public MoreAppClickLogTask(Context context, int appId, int type) {
		// Only the application context is kept, so a queued task does not hold on to an activity.
		this.mContext = context.getApplicationContext();
		this.mAppId = appId;
		this.mType = type;
	}

	@Override
	public void run() {
		try {
			JSONObject params = new JSONObject();
			params.put("appId", mAppId);
			params.put("listAppId", RCAppUtils.getRCAdId(mContext));
			params.put("type", mType);
			params.put("platform", 1);
			// The reply of the post is not read; any error while building or sending the record
			// ends in the catch below.
			DoPost.doPost(URL, params.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
