// Stand-in for the Crashlytics crash-reporting SDK: start() installs a default uncaught-exception
// handler that records the crash locally (getLastCrash()) and then hands on to the previous handler.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	private static volatile boolean started;
	private static volatile Throwable lastCrash;

	private Crashlytics() {
	}

	public static synchronized void start(Context context) {
		if (started) {
			return;
		}
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable error) {
				lastCrash = error;
				if (previous != null) {
					previous.uncaughtException(thread, error);
				}
			}
		});
		started = true;
	}

	public static boolean isStarted() {
		return started;
	}

	public static Throwable getLastCrash() {
		return lastCrash;
	}
}
