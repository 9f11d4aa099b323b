/*
 * Relays each push broadcast to InAppGcmService, copying only its "extra" string, which holds the
 * JSON payload the service parses; other extras are dropped.
 */
package com.nordetix.picflow.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收推送广播，再由receiver来开启IntentService
 */
public class InAppGcmBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent intentService = new Intent(context, InAppGcmService.class);
		intentService.putExtra("extra",
				intent.getStringExtra("extra"));
		context.startService(intentService);
	}
}
