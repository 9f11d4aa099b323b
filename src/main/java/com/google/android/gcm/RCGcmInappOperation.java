/*
 * Callbacks the host app supplies: notification tap intents and the small icon.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;

public interface RCGcmInappOperation {
	PendingIntent getIntentNewMaterial(Context context);
	PendingIntent getIntentActive(Context context);
	
	int getIconDrawableId();
}
