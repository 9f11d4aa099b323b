/*
 * Obtains a writable SQLite database from the shared DatabaseHelper when constructed; the three
 * add methods have empty bodies and change nothing.
 */
package com.nordetix.picflow.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {
	/**
	 * Writable handle fetched once in the constructor and kept for this manager's lifetime.
	 */
	private SQLiteDatabase db;
	private DatabaseHelper helper;

	public DBManager(Context context) {
		helper = DatabaseHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}

	public void addTemplate(String templateName) {

	}

	public void addBlock() {

	}

	public void addPoint() {

	}
}
