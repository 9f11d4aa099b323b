package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' ExceptionReporter: records the crash on the tracker, then hands on to the wrapped
 * handler.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	private final Tracker tracker;
	private final Thread.UncaughtExceptionHandler original;

	public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler original, Context context) {
		this.tracker = tracker;
		this.original = original;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("t", "exception");
		hit.put("exd", String.valueOf(ex));
		hit.put("exf", "1");
		tracker.send(hit);
		if (original != null) {
			original.uncaughtException(thread, ex);
		}
	}
}
