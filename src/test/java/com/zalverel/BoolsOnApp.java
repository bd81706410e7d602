package com.zalverel;

import android.content.res.Resources;

import com.zalverel.application.BaseApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The app with some of its feature bools answered as on, from the test side alone: a test
 * names this class in @Config(application = ...) and adds the bools to ON before it starts the
 * app.
 */
public class BoolsOnApp extends BaseApplication {

	public static final Set<Integer> ON = new HashSet<Integer>();

	private Resources resources;

	@Override
	public Resources getResources() {
		if (resources == null) {
			Resources base = super.getResources();
			resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
				@Override
				public boolean getBoolean(int id) {
					return ON.contains(id) || super.getBoolean(id);
				}
			};
		}
		return resources;
	}
}
