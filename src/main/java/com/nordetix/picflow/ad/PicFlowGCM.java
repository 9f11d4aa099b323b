/*
 * Supplies the app-specific parts an RCGcmInappOperation needs: the launcher icon for
 * notifications and the PendingIntent each push kind fires on tap.
 */
package com.nordetix.picflow.ad;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.RCGcmInappOperation;
import com.nordetix.picflow.R;
import com.nordetix.picflow.activity.MainActivity;

public class PicFlowGCM implements RCGcmInappOperation {

	@Override
	public int getIconDrawableId() {
		return R.drawable.ic_launcher; 
	}

	@Override
	public PendingIntent getIntentActive(Context context) {
		// 跳转到HomeActivity
		Intent notificationIntent = new Intent();
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.setClass(context, MainActivity.class);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		return PendingIntent.getActivity(context, 0, notificationIntent, 0);
	}

	@Override
	public PendingIntent getIntentNewMaterial(Context context) {
		// Returns null, so new-material pushes get no tap target from this class.
		return null;
	}
}
