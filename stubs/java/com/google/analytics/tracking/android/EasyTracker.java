// Stand-in for Google Analytics v3's EasyTracker: one tracker per application that keeps the
// fields set on it and records every hit it is sent in memory. Nothing leaves the machine.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {

	private static EasyTracker instance;

	private final Context context;
	private final Map<String, String> fields = new HashMap<String, String>();
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	private EasyTracker(Context context) {
		this.context = context;
	}

	/**
	 * Returns the application's tracker. When the app's bool resource ga_reportUncaughtExceptions
	 * is true, an ExceptionReporter is installed in front of the default uncaught exception handler.
	 */
	public static synchronized EasyTracker getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new EasyTracker(app);
			Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
			if (readBool(app, "ga_reportUncaughtExceptions") && !(current instanceof ExceptionReporter)) {
				Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(instance, current));
			}
		}
		return instance;
	}

	private static boolean readBool(Context context, String name) {
		Resources res = context.getResources();
		int id = res.getIdentifier(name, "bool", context.getPackageName());
		return id != 0 && res.getBoolean(id);
	}

	/** Sets a field sent with every later hit; a null value clears it. */
	public synchronized void set(String key, String value) {
		if (value == null) {
			fields.remove(key);
		} else {
			fields.put(key, value);
		}
	}

	/** Records a hit made of the tracker's fields overlaid with the given parameters. */
	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		hits.add(hit);
	}

	/** The hits recorded so far, oldest first. */
	public synchronized List<Map<String, String>> getHits() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(hits));
	}
}
