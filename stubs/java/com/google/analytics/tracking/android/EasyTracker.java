// Stand-in for the Google Analytics v3 EasyTracker: the app only fetches the process-wide
// instance and keeps it, so this is a bare singleton.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker {

	private static EasyTracker instance;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}
}
