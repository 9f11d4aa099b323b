package com.umeng.analytics;

/*
 * Stand-in for Umeng analytics internals that app.metrics.ReportManager calls (not served by any registry).
 */
public class b {

    /** The send delay for the backend policy of the given component. */
    public static int a(int delay, String className) {
        return delay;
    }
}
