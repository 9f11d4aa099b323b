package app.metrics;

import android.content.Context;

/*
 * Stand-in for a renamed Umeng report type that app.metrics uses (not served by any registry).
 */
public class ReportUtils {

    public static String getClassName(Context context) {
        return context.getClass().getName();
    }
}
