package app.metrics;

/*
 * Stand-in for a renamed Umeng report type that app.metrics uses (not served by any registry).
 */
public interface ReportSink {
    void submit(Report report);

    void store(Report report);

    void onResume();

    void onPause();
}
