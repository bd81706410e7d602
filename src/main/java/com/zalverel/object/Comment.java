/*
 * A comment's post, author, content and date: built by the reader for sending, with no date, or
 * from one element of the comments array, with no post.
 */
package com.zalverel.object;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment of a post: read from the comments answer, or written by the reader.
 */
public class Comment implements Serializable {
	public Post post;
	public User author;
	public String content;
	public String date = "";

	public Comment(Post post, User author, String content) {
		this.post = post;
		this.author = author;
		this.content = content;
	}

	public Comment(JSONObject json_data) throws JSONException {
		// A missing author object throws, while optString gives an empty string for a missing
		// content or date.
		this.author = new User(json_data.getJSONObject("author"));
		this.content = json_data.optString("content");
		this.date = json_data.optString("date");
	}

	public Post getPost() {
		return post;
	}

	public User getAuthor() {
		return author;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}
}
