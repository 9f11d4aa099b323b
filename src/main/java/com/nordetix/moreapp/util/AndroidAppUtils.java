/*
 * Picks the next "popup" app in a list, in round-robin order. A popup app is one whose package is
 * not installed and, when isGlobal is true, whose state is 1001. getNextApp returns the first
 * popup app after the one whose id is preAppId, wraps around to the first popup app, and returns
 * null when there is none.
 */
package com.nordetix.moreapp.util;

import android.content.Context;

import com.nordetix.apps.bean.AndroidApp;
import com.nordetix.picflow.sticker.text.SystemUtil;

import java.util.List;

public class AndroidAppUtils {
	/**
	 * 产生下一个应用
	 * @param preAppId 上一个应用
	 */
	public static AndroidApp getNextApp(Context context , int preAppId, List<AndroidApp> apps , boolean isGlobal) {
		AndroidApp result = null;
		if (apps.size() > 0) {
			int preIndex = -1, nextAppIndex = -1, firstPopupAppIndex = -1, nextPopupAppIndex = -1;
			AndroidApp androidApp;
			for (int i = 0; i < apps.size(); i++) {
				androidApp = apps.get(i);
				if (isPopupApp(context, androidApp, isGlobal)) {
					if (firstPopupAppIndex == -1) {
						firstPopupAppIndex = i;
					}
					// Example: A(popup), B(installed), C(popup). With preAppId = A the loop
					// returns C. With preAppId = C nothing follows, so it wraps to A. An id that
					// is unknown or not a popup also yields A.
					if (androidApp.getAppId() == preAppId) {
						preIndex = i;
					}
					// On the pass that sets preIndex, i equals preIndex, so only a later popup app
					// can end the loop.
					if (preIndex != -1) {
						if (i > preIndex) {
							nextPopupAppIndex = i;
							break;
						}
					}

				}
			}
			if (firstPopupAppIndex != -1) {
				nextAppIndex = nextPopupAppIndex != -1 && nextPopupAppIndex < apps.size() ? nextPopupAppIndex : firstPopupAppIndex;
				result = apps.get(nextAppIndex);
			}
		}
		return result;
	}

	private static boolean isPopupApp(Context context, AndroidApp app, boolean isGlobal) {
		return !SystemUtil.isPackageInstalled(context, app.getPackageName())
				&& (!isGlobal || app.getState() == 1001);
	}

}
