/*
 * A menu link's address and title, read from a JSON object or built from two strings.
 */
package com.zalverel.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A link entry of the left menu.
 */
public class URL {
	public String url;
	public String title;

	public URL(JSONObject json_data) throws JSONException {
		// getString throws JSONException when either key is missing.
		this.url = json_data.getString("url");
		this.title = json_data.getString("title");
	}

	public URL(String url, String title) {
		this.url = url;
		this.title = title;
	}
}
