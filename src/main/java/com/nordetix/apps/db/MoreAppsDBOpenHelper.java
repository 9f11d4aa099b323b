/*
 * Creates and versions the SQLite file that stores the app list: one table with an autoincrement
 * _id plus one column for each app field.
 */
package com.nordetix.apps.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MoreAppsDBOpenHelper extends SQLiteOpenHelper{

	private static final int DB_VERSION = 2;
	public static final String TABLE_NAME = "apps";
	private static final String DB_NAME = "db_more_apps";

	public MoreAppsDBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each %s is followed by its SQL type, so the types follow the argument order. Name is
		// VARCHAR, app id is INTEGER, the next six through desc are VARCHAR, and comment count,
		// level and state are INTEGER.
		String sql = "CREATE TABLE %s (_id INTEGER PRIMARY KEY AUTOINCREMENT, %s VARCHAR, %s INTEGER,%s VARCHAR,%s VARCHAR,%s VARCHAR,%s VARCHAR,%s VARCHAR,%s VARCHAR,%s INTEGER,%s INTEGER,%s INTEGER)";
		sql = String.format(sql, TABLE_NAME, AppTableInfo.App.COLUMN_NAME_APP_NAME,AppTableInfo.App.COLUMN_NAME_APP_ID,AppTableInfo.App.COLUMN_NAME_APP_PACKAGE,
				AppTableInfo.App.COLUMN_NAME_APP_ICON_URL, AppTableInfo.App.COLUMN_NAME_APP_DETAIL_URL, AppTableInfo.App.COLUMN_NAME_APP_CATE,
				AppTableInfo.App.COLUMN_NAME_APP_PRICE, AppTableInfo.App.COLUMN_NAME_APP_DESC, AppTableInfo.App.COLUMN_NAME_APP_COMMENT_COUNT,
				AppTableInfo.App.COLUMN_NAME_APP_LEVEL, AppTableInfo.App.COLUMN_NAME_APP_STATE);
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 is handled: its table is dropped and recreated, which discards the stored
		// apps. Any other older version leaves the schema as it is.
		if(oldVersion == 1) {
			updateDatabase1To2(db);
		}
	}
	
	private void updateDatabase1To2(SQLiteDatabase db){
		String sql = "DROP TABLE %s";
		sql = String.format(sql, TABLE_NAME);
		db.execSQL(sql);
		onCreate(db);
	}
}
