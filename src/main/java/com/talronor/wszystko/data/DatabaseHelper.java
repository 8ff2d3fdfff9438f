/*
 * Defines the five tables that DatabaseAdapter reads and writes, along with their table and column
 * names, and creates them when the file is new. When the stored schema version is lower than the
 * one passed in, it does not migrate: it drops every table and creates them again, which loses all
 * saved data. The class is package-private, so only code in this package uses it.
 */
package com.talronor.wszystko.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Basket rows have no primary key; DatabaseAdapter finds them by message id plus parameter
	 * values.
	 */
	public static final String TABLE_BASKET = "BASKET", TABLE_HISTORY = "HISTORY",
			TABLE_ALREADY_SHOWN_MESSAGES = "ALREADY_SHOWN_MESSAGES", 
			TABLE_MESSAGES = "MESSAGES", TABLE_DIALOGS = "DIALOGS_TO_DISPLAY";

	public static final String COLUMN_MESSAGE_ID = "message_id", COLUMN_PRICE = "Price", COLUMN_TITLE = "Title",
			COLUMN_QUANTITY = "Quantity", COLUMN_LOGO_URL = "LogoUrl", COLUMN_PRODUCT_IMAGE = "product_image_url",
			COLUMN_PARAMETER_KEYS = "ParameterKeys", COLUMN_PARAMETER_VALUES = "ParameterValues",
	COLUMN_ACTION_ID = "action_id", COLUMN_SHOP_ID="shop_id",
	COLUMN_MESSAGE_JSON = "json";
	/**
	 * Columns declared STRING get numeric affinity in SQLite, so text that looks like a number is
	 * stored as a number.
	 */
	public static final String COLUMN_ID = "id", COLUMN_TIMESTAMP = "timestamp";

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// The version passed to SQLiteOpenHelper is always 14, whatever the arguments say; raising
		// it triggers onUpgrade and so drops every table.
		super(context, name, null, 14);
	}

	/**
	 * Drops each table if it exists and then runs onCreate, leaving an empty database with the
	 * current schema.
	 */
	public void dropAllTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BASKET);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALREADY_SHOWN_MESSAGES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DIALOGS);
		onCreate(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_BASKET + "( " +
				COLUMN_MESSAGE_ID + "  INTEGER NOT NULL, " +
				COLUMN_PRICE + " STRING NULL, " +
				COLUMN_QUANTITY + " INTEGER NOT NULL DEFAULT 0 , " +
				COLUMN_TITLE + " STRING NULL, " +
				COLUMN_LOGO_URL + " STRING NULL, " +
				"Description" + " STRING NULL, " +
				COLUMN_PRODUCT_IMAGE + " STRING NULL," +
				COLUMN_PARAMETER_KEYS + " STRING NULL, " +
				COLUMN_PARAMETER_VALUES + " STRING NULL, " +
				COLUMN_SHOP_ID + " INTEGER NOT NULL DEFAULT 0)");

		// The timestamp default is only used for inserts without a timestamp; the adapter's
		// inserts supply their own local-time string.
		db.execSQL("CREATE TABLE " + TABLE_HISTORY + "( " +
				COLUMN_ID+ " INTEGER PRIMARY KEY AUTOINCREMENT, "+
				COLUMN_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP, " +
				COLUMN_MESSAGE_ID+ "  INTEGER NOT NULL) ");

		db.execSQL("CREATE TABLE " + TABLE_ALREADY_SHOWN_MESSAGES + "( " +
				COLUMN_ID+ " INTEGER PRIMARY KEY AUTOINCREMENT, "+
				COLUMN_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP, " +
				COLUMN_ACTION_ID+ "  INTEGER NOT NULL) ");
		db.execSQL("CREATE TABLE " +TABLE_DIALOGS + "( " +
				COLUMN_ID+ " INTEGER PRIMARY KEY AUTOINCREMENT, "+
				COLUMN_MESSAGE_JSON+" STRING NULL, " +
				COLUMN_ACTION_ID+ "  INTEGER NOT NULL) ");
		// message_id is the primary key here, so each id holds at most one JSON; history and
		// shown-message rows may repeat ids.
		db.execSQL("CREATE TABLE " +TABLE_MESSAGES + "( " +
				COLUMN_MESSAGE_ID+ "  INTEGER PRIMARY KEY NOT NULL, "+
				COLUMN_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP, " +
				COLUMN_MESSAGE_JSON + " STRING NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropAllTables(db);
	}

}
