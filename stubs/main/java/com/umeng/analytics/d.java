package com.umeng.analytics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * Stand-in for Umeng analytics internals that app.metrics.ReportManager calls (not served by any registry).
 */
/** Runs report jobs one after another on a single daemon thread. */
public class d {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "report");
        thread.setDaemon(true);
        return thread;
    });

    public static void b(Runnable job) {
        EXECUTOR.execute(job);
    }
}
