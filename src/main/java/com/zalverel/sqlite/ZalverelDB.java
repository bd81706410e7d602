/*
 * Keeps one helper and one SQLiteDatabase in static fields for the whole process. getInstance must
 * be called first, since openDatabase reads the instance it sets. openDatabase and closeDatabase
 * then move openCounter, so the first open opens the file and the close that matches the last open
 * closes it. onCreate builds the six tables when the file is first made, and clearDB deletes their
 * rows without dropping the tables.
 */
package com.zalverel.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database, shared by every table class and thread: openDatabase and
 * closeDatabase count the users, and the connection closes when the last one is done.
 */
public class ZalverelDB extends SQLiteOpenHelper {

	private static final String DB_NAME = "zalverel.db";
	private static final int DB_VERSION = 1;

	private static ZalverelDB instance;
	private static SQLiteDatabase database;
	private static int openCounter = 0;

	private ZalverelDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized ZalverelDB getInstance(Context context) {
		if (instance == null) {
			// The application context is kept instead of the caller's, since the helper outlives
			// any one activity.
			instance = new ZalverelDB(context.getApplicationContext());
		}
		return instance;
	}

	public static synchronized SQLiteDatabase openDatabase() {
		// Post-increment tests the old value: the caller that moves the count from 0 to 1 opens
		// the connection, and later callers get the same one.
		if (openCounter++ == 0) {
			database = instance.getWritableDatabase();
		}
		return database;
	}

	public static synchronized void closeDatabase() {
		// Pre-decrement: going from 2 to 1 leaves the connection open for the other user, and
		// going from 1 to 0 closes it. Each call must match an earlier openDatabase.
		if (--openCounter == 0) {
			database.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column orders follow the cursor indexes of Post(Cursor), Page(Cursor) and UrlsTable.
		db.execSQL("CREATE TABLE " + PostsTable.TABLE_POSTS + " (" + PostsTable.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ PostsTable.COL_ID_POST + " INTEGER, " + PostsTable.COL_TITLE + " TEXT, " + PostsTable.COL_CONTENT + " TEXT, "
				+ PostsTable.COL_AUTHOR + " TEXT, " + PostsTable.COL_PERMALINK + " TEXT, " + PostsTable.COL_DATE + " TEXT, "
				+ PostsTable.COL_IMAGES + " TEXT, " + PostsTable.COL_VIDEOS + " TEXT, " + PostsTable.COL_POST_DESCRIPTION + " TEXT, "
				+ PostsTable.COL_CATEGORIES + " TEXT, " + PostsTable.COL_COMMENTS_COUNT + " INTEGER, " + PostsTable.COL_TAB + " TEXT, "
				+ PostsTable.COL_LAZY + " TEXT, " + PostsTable.COL_CUSTOM1 + " TEXT, " + PostsTable.COL_EXCERPT + " TEXT);");
		db.execSQL("CREATE TABLE " + UrlsTable.TABLE_URLS + " (" + UrlsTable.COL_URL + " TEXT, " + UrlsTable.COL_URL_TITLE + " TEXT);");
		db.execSQL("CREATE TABLE " + PagesTable.TABLE_PAGES + " (" + PagesTable.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ PagesTable.COL_ID_PAGE + " INTEGER, " + PagesTable.COL_LINK + " TEXT, " + PagesTable.COL_ML_LINK + " TEXT, "
				+ PagesTable.COL_TITLE + " TEXT, " + PagesTable.COL_ML_IMAGE_URL + " TEXT, " + PagesTable.COL_CHILDREN + " TEXT, "
				+ PagesTable.COL_LIST_TYPE + " TEXT);");
		db.execSQL("CREATE TABLE " + CategoriesTable.TABLE_CATEGORIES + " (" + CategoriesTable.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CategoriesTable.COL_ID_CATEGORY + " INTEGER, " + CategoriesTable.COL_NAME + " TEXT, " + CategoriesTable.COL_SLUG + " TEXT, "
				+ CategoriesTable.COL_LIST_TYPE + " TEXT);");
		db.execSQL("CREATE TABLE " + CacheTable.TABLE_CACHE + " (" + CacheTable.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CacheTable.COL_TYPE + " INTEGER, " + CacheTable.COL_ITEM_ID + " INTEGER, " + CacheTable.COL_CONTENT + " TEXT);");
		db.execSQL("CREATE TABLE " + FavoritesTable.TABLE_FAVORITES + " (" + FavoritesTable.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ FavoritesTable.COL_ID_POST + " INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Empties every table, as a restart on another site needs.
	 */
	public void clearDB() {
		// Goes through the counter, so a connection held by a table class stays open after the
		// closeDatabase below; a null where clause deletes every row.
		SQLiteDatabase db = openDatabase();
		for (String table : new String[] { PostsTable.TABLE_POSTS, UrlsTable.TABLE_URLS, PagesTable.TABLE_PAGES, CategoriesTable.TABLE_CATEGORIES,
				CacheTable.TABLE_CACHE, FavoritesTable.TABLE_FAVORITES }) {
			db.delete(table, null, null);
		}
		closeDatabase();
	}
}
