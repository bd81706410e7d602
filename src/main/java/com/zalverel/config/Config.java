package com.zalverel.config;

/**
 * Build-wide constants of the app.
 */
public class Config {
	/** Slug of the all-posts category, also the tab its posts are stored under. */
	public static final String ALL_POSTS = "allpost";
	/** Default title of the article list menu entry when the site gives none. */
	public static final String ARTICLES = "Articles";
	public static final boolean LOG_API_RESPONSES = false;
}
