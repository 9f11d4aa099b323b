package app.metrics;

/*
 * Stand-in for a renamed Umeng report type that app.metrics uses (not served by any registry).
 */
/** The report settings: no policy type, no interval, mode 1, updates allowed. */
public class ReportConfig {

    public int getReportPolicy() {
        return 0;
    }

    public int getReportInterval() {
        return 0;
    }

    public int[] getReportPolicyParams() {
        return new int[]{1, 0};
    }

    public boolean isUpdateDisabled() {
        return false;
    }
}
