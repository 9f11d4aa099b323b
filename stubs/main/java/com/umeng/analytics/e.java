package com.umeng.analytics;

/*
 * Stand-in for Umeng analytics internals that app.metrics.ReportManager calls (not served by any registry).
 */
/** A report job: run() calls a(). */
public abstract class e implements Runnable {

    public abstract void a();

    @Override
    public void run() {
        a();
    }
}
