/*
 * Holds a category's id, name and slug, read from a JSON object or built from name and slug,
 * together with its list type and the posts loaded for it. It is Serializable so it can travel in
 * a Bundle, as ListPostFragment's argument does.
 */
package com.zalverel.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category of the site, or the app's own all-posts category, with the posts loaded for it.
 */
public class Category implements Serializable {

	/**
	 * Keys of the JSON object the JSON constructor reads; LIST_TYPE_MENU is a list_type value
	 * rather than a key.
	 */
	public static class CATEGORY_FIELDS {
		public static String ID = "id";
		public static String NAME = "name";
		public static String SLUG = "slug";

		public static String LIST_TYPE_MENU = "menu";
	}

	/**
	 * The name and slug constructor leaves id at 0; CategoriesTable sets it after building the
	 * object.
	 */
	public int id;
	public String name = "";
	public String slug = "";
	public String list_type = "";
	/**
	 * Starts as an empty list, and the four-argument constructor keeps that list when passed null,
	 * as CategoriesTable does.
	 */
	public List<Post> list_articles = new ArrayList<Post>();
	public boolean loaded = false;
	public boolean extended_view = false;

	public Category() {
	}

	public Category(JSONObject json_data) throws JSONException {
		// getInt and getString throw JSONException when a key is missing, so no category is built
		// without id, name and slug.
		this.id = json_data.getInt(CATEGORY_FIELDS.ID);
		this.name = json_data.getString(CATEGORY_FIELDS.NAME);
		this.slug = json_data.getString(CATEGORY_FIELDS.SLUG);
	}

	public Category(String name, String slug, List<Post> list_articles, String list_type) {
		this.name = name;
		this.slug = slug;
		if (list_articles != null) {
			this.list_articles = list_articles;
		}
		this.list_type = list_type;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSlug() {
		return slug;
	}

	public String getList_type() {
		return list_type;
	}

	public void setList_type(String list_type) {
		this.list_type = list_type;
	}

	public List<Post> getList_articles() {
		return list_articles;
	}

	public void setList_articles(List<Post> list_articles) {
		this.list_articles = list_articles;
	}
}
