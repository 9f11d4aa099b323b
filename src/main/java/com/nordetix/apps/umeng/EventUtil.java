/*
 * Static helpers that send analytics events through MobclickAgent under three event names.
 */
package com.nordetix.apps.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class EventUtil {

	public static class Popup {
		private static final String EVENT_NAME = "Popup";

		/**
		 * The value is the app name prefixed with show_, while popup uses click_, so both kinds
		 * share the Popup event name.
		 */
		public static void show(Context ctx, String appName) {
			MobclickAgent.onEvent(ctx, EVENT_NAME, "show_" + appName);
		}

		public static void popup(Context ctx, String appName) {
			MobclickAgent.onEvent(ctx, EVENT_NAME, "click_" + appName);
		}
	}

	public static class MoreApps {
		private static final String EVENT_NAME = "MoreApps";

		/**
		 * MoreApps and More send the bare app name as the value.
		 */
		public static void popup(Context ctx, String appName) {
			MobclickAgent.onEvent(ctx, EVENT_NAME, appName);
		}
	}

	public static class More {
		private static final String EVENT_NAME = "More";

		public static void popup(Context ctx, String appName) {
			MobclickAgent.onEvent(ctx, EVENT_NAME, appName);
		}
	}
}
