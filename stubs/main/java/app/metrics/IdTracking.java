package app.metrics;

/*
 * Stand-in for a renamed Umeng report type that app.metrics uses (not served by any registry).
 */
public class IdTracking extends LogStruct {
}
