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

	public static final String TABLE_PAGES = "TB_page";
	public static final String TABLE_CATEGORIES = "TB_category";
	public static final String TABLE_CACHE = "TB_cache";
	public static final String TABLE_FAVORITES = "TB_favorite";

	private static ZalverelDB instance;
	private static SQLiteDatabase database;
	private static int openCounter = 0;

	private ZalverelDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized ZalverelDB getInstance(Context context) {
		if (instance == null) {
			instance = new ZalverelDB(context.getApplicationContext());
		}
		return instance;
	}

	public static synchronized SQLiteDatabase openDatabase() {
		if (openCounter++ == 0) {
			database = instance.getWritableDatabase();
		}
		return database;
	}

	public static synchronized void closeDatabase() {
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
		db.execSQL("CREATE TABLE " + TABLE_PAGES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, link TEXT, ml_link TEXT, "
				+ "title TEXT, ml_image_url TEXT, children TEXT, list_type TEXT);");
		db.execSQL("CREATE TABLE " + TABLE_CATEGORIES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, name TEXT, slug TEXT, list_type TEXT);");
		db.execSQL("CREATE TABLE " + TABLE_CACHE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, item_id INTEGER, content TEXT);");
		db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_post INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Empties every table, as a restart on another site needs.
	 */
	public void clearDB() {
		SQLiteDatabase db = openDatabase();
		for (String table : new String[] { PostsTable.TABLE_POSTS, UrlsTable.TABLE_URLS, TABLE_PAGES, TABLE_CATEGORIES, TABLE_CACHE, TABLE_FAVORITES }) {
			db.delete(table, null, null);
		}
		closeDatabase();
	}
}
