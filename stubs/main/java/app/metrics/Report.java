package app.metrics;

/*
 * Stand-in for a renamed Umeng report type that app.metrics uses (not served by any registry).
 */
/** One analytics event: a name and the time it was made. */
public class Report {
    public final String name;
    public final long time;

    public Report(String name) {
        this.name = name;
        this.time = System.currentTimeMillis();
    }
}
