/*
 * Stores the app list in SQLite through one shared instance, which getInstance recreates after its
 * database has been closed. saveApps replaces the whole table inside one transaction, and getApps
 * reads every row back into AndroidApp objects. buildContentValues and cursorToAppInfo map fields
 * to columns using the names in AppTableInfo. saveApps, getApps and close are synchronized on the
 * instance, so those calls from different threads do not interleave.
 */
package com.nordetix.apps.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordetix.apps.bean.AndroidApp;

import java.util.ArrayList;
import java.util.List;

public class SQLiteMoreAppDatabase implements MoreAppDatabase {

	private SQLiteDatabase db;
	private static SQLiteMoreAppDatabase instance;

	private SQLiteMoreAppDatabase(Context context) {
		db = new MoreAppsDBOpenHelper(context).getWritableDatabase();
	}

	/**
	 * Synchronized on the class so two threads cannot each build an instance. After close(), the
	 * next call opens a fresh connection instead of returning the closed one.
	 */
	public synchronized static SQLiteMoreAppDatabase getInstance(Context context) {
		if (instance == null || !instance.isOpen()) {
			instance = new SQLiteMoreAppDatabase(context);
		}
		return instance;
	}

	@Override
	public synchronized void saveApps(List<AndroidApp> apps) {
		// The delete and the inserts commit together, so the table is replaced as a whole. An
		// empty list simply clears it.
		db.beginTransaction();
		String sql = "DELETE FROM %s";
		sql = String.format(sql, MoreAppsDBOpenHelper.TABLE_NAME);
		db.execSQL(sql);

		for (AndroidApp appInfo : apps) {
			insertApp(appInfo);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	private void insertApp(AndroidApp appInfo) {
		db.insert(MoreAppsDBOpenHelper.TABLE_NAME, null,
				buildContentValues(appInfo));
	}

	/**
	 * Every column except _id is filled; SQLite assigns _id.
	 */
	private ContentValues buildContentValues(AndroidApp appInfo) {
		ContentValues values = new ContentValues();
		values.put(AppTableInfo.App.COLUMN_NAME_APP_CATE, appInfo.getCate());
		values.put(AppTableInfo.App.COLUMN_NAME_APP_COMMENT_COUNT, appInfo.getCommentCount());
		values.put(AppTableInfo.App.COLUMN_NAME_APP_DESC, appInfo.getDesc());
		values.put(AppTableInfo.App.COLUMN_NAME_APP_DETAIL_URL, appInfo.getDetailUrl());
		values.put(AppTableInfo.App.COLUMN_NAME_APP_ICON_URL, appInfo.getIconUrl());
		values.put(AppTableInfo.App.COLUMN_NAME_APP_ID, appInfo.getAppId());
		values.put(AppTableInfo.App.COLUMN_NAME_APP_LEVEL, appInfo.getLevel());
		values.put(AppTableInfo.App.COLUMN_NAME_APP_NAME, appInfo.getAppName());
		values.put(AppTableInfo.App.COLUMN_NAME_APP_PACKAGE, appInfo.getPackageName());
		values.put(AppTableInfo.App.COLUMN_NAME_APP_PRICE, appInfo.getPrice());
		values.put(AppTableInfo.App.COLUMN_NAME_APP_STATE, appInfo.getState());
		return values;
	}

	@Override
	public synchronized List<AndroidApp> getApps() {
		String sql = "SELECT * FROM %s";
		sql = String.format(sql, MoreAppsDBOpenHelper.TABLE_NAME);
		Cursor cursor = db.rawQuery(sql, null);
		List<AndroidApp> appInfos = new ArrayList<AndroidApp>();
		try {
			// moveToNext starts before the first row, so an empty table gives an empty list, never
			// null. The cursor is closed even if mapping a row throws.
			while (cursor.moveToNext()) {
				AndroidApp info = cursorToAppInfo(cursor);
				appInfos.add(info);
			}
		} finally {
			cursor.close();
		}
		return appInfos;
	}

	private AndroidApp cursorToAppInfo(Cursor cursor) {
		// Columns are looked up by name, so their order in the CREATE statement does not matter
		// here. The AndroidApp constructor arguments, though, are positional.
		String appName = cursor.getString(cursor.getColumnIndex(AppTableInfo.App.COLUMN_NAME_APP_NAME));
		String appPackage = cursor.getString(cursor.getColumnIndex(AppTableInfo.App.COLUMN_NAME_APP_PACKAGE));
		int appId = cursor.getInt(cursor.getColumnIndex(AppTableInfo.App.COLUMN_NAME_APP_ID));
		String iconUrl = cursor.getString(cursor.getColumnIndex(AppTableInfo.App.COLUMN_NAME_APP_ICON_URL));
		String detailUrl = cursor.getString(cursor.getColumnIndex(AppTableInfo.App.COLUMN_NAME_APP_DETAIL_URL));
		String cate = cursor.getString(cursor.getColumnIndex(AppTableInfo.App.COLUMN_NAME_APP_CATE));
		String price = cursor.getString(cursor.getColumnIndex(AppTableInfo.App.COLUMN_NAME_APP_PRICE));
		int commentCount = cursor.getInt(cursor.getColumnIndex(AppTableInfo.App.COLUMN_NAME_APP_COMMENT_COUNT));
		String desc = cursor.getString(cursor.getColumnIndex(AppTableInfo.App.COLUMN_NAME_APP_DESC));
		int level = cursor.getInt(cursor.getColumnIndex(AppTableInfo.App.COLUMN_NAME_APP_LEVEL));
		int state = cursor.getInt(cursor.getColumnIndex(AppTableInfo.App.COLUMN_NAME_APP_STATE));
		 return new AndroidApp(appId,appName,appPackage,iconUrl,detailUrl,desc,level,price,commentCount,cate,state);
	}

	@Override
	public synchronized void close() {
		db.close();
	}

	public boolean isOpen() {
		return db.isOpen();
	}

	@Override
	public int getAppCount() {
		// COUNT always returns exactly one row, so moveToFirst succeeds and column 0 holds the
		// number of stored apps.
		String sql = "SELECT COUNT(_id) FROM %s";
		sql = String.format(sql, MoreAppsDBOpenHelper.TABLE_NAME);
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
}
