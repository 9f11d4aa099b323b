package app.metrics;

/*
 * Stand-in for a renamed Umeng report type that app.metrics uses (not served by any registry).
 */
/** The report state: when the online settings were last updated, and whether updating is blocked. */
public class ReportState {
    private long lastUpdateTime = System.currentTimeMillis();
    private boolean updateBlocked;

    public boolean isUpdateBlocked() {
        return updateBlocked;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
