// Stand-in for the Crashlytics crash-reporting SDK: no crash reporting service can be had here, so
// start() only records that the app started crash reporting.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	private static volatile boolean started;

	private Crashlytics() {
	}

	public static void start(Context context) {
		started = true;
	}

	public static boolean isStarted() {
		return started;
	}
}
