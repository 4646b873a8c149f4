// Stand-in for Google Analytics v3's ExceptionReporter: an uncaught exception handler that
// records an exception hit on the tracker, then hands the exception to the previous handler.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

	private final EasyTracker tracker;
	private final Thread.UncaughtExceptionHandler original;
	private ExceptionParser parser;

	public ExceptionReporter(EasyTracker tracker, Thread.UncaughtExceptionHandler original) {
		this.tracker = tracker;
		this.original = original;
	}

	public void setExceptionParser(ExceptionParser parser) {
		this.parser = parser;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		String description = parser != null ? parser.getDescription(thread.getName(), e) : e.toString();
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "exception");
		hit.put("&exd", description);
		hit.put("&exf", "1");
		tracker.send(hit);
		if (original != null) {
			original.uncaughtException(thread, e);
		}
	}
}
