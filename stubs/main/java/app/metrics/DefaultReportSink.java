package app.metrics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for a renamed Umeng report type that app.metrics uses (not served by any registry).
 */
/** Keeps the reports in memory and logs them; nothing is sent. */
public class DefaultReportSink implements ReportSink, com.umeng.analytics.onlineconfig.c {
    private static final String TAG = "DefaultReportSink";
    private final Context context;
    public final List<Report> reports = new ArrayList<>();

    public DefaultReportSink(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void submit(Report report) {
        reports.add(report);
        Log.d(TAG, "submit " + report.name + " for " + context.getPackageName());
    }

    @Override
    public synchronized void store(Report report) {
        reports.add(report);
        Log.d(TAG, "store " + report.name + " for " + context.getPackageName());
    }

    @Override
    public void onResume() {
        Log.d(TAG, "resume");
    }

    @Override
    public void onPause() {
        Log.d(TAG, "pause");
    }
}
