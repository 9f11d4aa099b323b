/*
 * The request carries the app id, package name, installed version code, language and a fixed
 * platform value. The background step returns the reply only when its status is 10000 and its
 * version code is higher than the installed one, otherwise null, and the UI step shows the dialog
 * only for a non-null reply.
 */
package com.nordetix.apps.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.nordetix.apps.R;
import com.nordetix.moreapp.util.DoPost;
import com.nordetix.moreapp.util.RCAppUtils;
import com.nordetix.picflow.sticker.text.UrlUtil;

import org.json.JSONObject;

/**
 * Asks the server for the newest version of this app; when it is newer than the installed one, a
 * dialog offers the store page now or later.
 */
public class CheckUpdateTask extends AsyncTask<Void, Void, JSONObject> {
	private static final String URL = "http://api.example/pbweb/app/checkUpdate.do";
	private final Context mContext;
	private final UpdateCheckMode mMode;

	public CheckUpdateTask(Context context, UpdateCheckMode mode) {
		this.mContext = context;
		this.mMode = mode;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try {
			String packageName = mContext.getPackageName();
			int versionCode = RCAppUtils.getVersionCode(mContext, packageName);
			JSONObject request = new JSONObject();
			request.put("appId", RCAppUtils.getRCAdId(mContext));
			request.put("packageName", packageName);
			request.put("version", versionCode);
			request.put("language", UrlUtil.getLanguage());
			request.put("platform", 1);
			JSONObject response = new JSONObject(DoPost.doPost(URL, request.toString()));
			// Example: with version 12 installed, a reply with status 10000 and versionCode 13 is
			// returned; versionCode 12 or another status gives null.
			if (response.getInt("status") == 10000 && response.getInt("versionCode") > versionCode) {
				return response;
			}
		} catch (Exception e) {
			// Network, parse and missing-key errors all end here and give null, so the user sees
			// no dialog.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject update) {
		// No dialog is shown when there is no update, when the task was cancelled, or when the
		// context is an activity that is finishing, because a dialog on a finishing activity can
		// fail to attach.
		if (update == null || isCancelled()
				|| (mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
			return;
		}
		// The message is the reply's desc text, or empty if it is absent; the later button only
		// dismisses the dialog.
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.update_dialog_title)
				.setMessage(update.optString("desc"))
				.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RCAppUtils.searchAppInGooglePlay(mContext, mContext.getPackageName());
					}
				})
				.setNegativeButton(R.string.attention_later, null)
				.show();
	}
}
