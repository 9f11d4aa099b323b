package com.umeng.analytics;

/*
 * Stand-in for Umeng analytics internals that app.metrics.ReportManager calls (not served by any registry).
 */
public class AnalyticsConfig {
    public static int sLatentWindow = 0;
}
