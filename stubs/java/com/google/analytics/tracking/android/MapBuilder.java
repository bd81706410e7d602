// Stand-in for the Google Analytics v3 MapBuilder: builds the hit maps the app sends, using the
// usual hit fields ("&t" hit type, "&ec"/"&ea"/"&el"/"&ev" for events).
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> fields = new HashMap<String, String>();

	private MapBuilder() {
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder.put("&t", "event");
		builder.put("&ec", category);
		builder.put("&ea", action);
		builder.put("&el", label);
		if (value != null) {
			builder.put("&ev", Long.toString(value));
		}
		return builder;
	}

	public static MapBuilder createAppView() {
		MapBuilder builder = new MapBuilder();
		builder.put("&t", "appview");
		return builder;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(fields);
	}

	private void put(String key, String value) {
		if (value != null) {
			fields.put(key, value);
		}
	}
}
