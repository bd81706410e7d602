package com.zalverel.push;

import com.google.android.gcm.GCMRegistrar;
import com.zalverel.application.BaseApplication;
import com.zalverel.tools.MySharedPreferences;

/**
 * This device's push registration: it registers with the push service, under the app's sender
 * id, while the reader keeps push on in the settings.
 */
public class Device {
	private static Device instance = null;

	public static Device getInstance() {
		if (instance == null) {
			instance = new Device();
		}
		return instance;
	}

	public void register() {
		BaseApplication app = BaseApplication.getInstance();
		if (new MySharedPreferences(app).getPreferencesPush()) {
			GCMRegistrar.register(app, app.getSenderId());
		}
	}
}
