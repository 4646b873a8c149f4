// Stand-in for Google Analytics v3's Log: the library's own logger, here writing to logcat.
package com.google.analytics.tracking.android;

public class Log {

	private static final String TAG = "GAV3";

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}
}
