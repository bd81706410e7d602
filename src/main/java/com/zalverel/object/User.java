package com.zalverel.object;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A post's or a comment's author, or the reader who writes a comment.
 */
public class User implements Serializable {
	public String name = "";
	public String email = "";

	public User(JSONObject json_data) {
		this.name = json_data.optString("name");
		this.email = json_data.optString("email");
	}

	public User(String name, String email) {
		this.name = name;
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Reads back the text that toString gives, as PostsTable stores it.
	 */
	public static User decodeForSQLite(String user_text) {
		User user = new User("", "");
		for (String field : user_text.split("; ")) {
			String[] key_val = field.split("=", 2);
			if (key_val[0].equals("name")) {
				user.name = key_val[1];
			} else if (key_val[0].equals("email")) {
				user.email = key_val[1];
			}
		}
		return user;
	}

	@Override
	public String toString() {
		return "name=" + name + "; email=" + email;
	}
}
