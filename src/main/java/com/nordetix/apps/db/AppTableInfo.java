/*
 * Holds the table and column names shared by the schema in MoreAppsDBOpenHelper and the row reads
 * and writes in SQLiteMoreAppDatabase. Renaming a column here changes all of that code, but tables
 * that already exist keep their old column names.
 */
package com.nordetix.apps.db;

public class AppTableInfo {

	public static class App {
		/**
		 * The SQL statements use MoreAppsDBOpenHelper.TABLE_NAME, not this constant.
		 */
		public static final String TABLE_NAME = "apps";
		public static final String COLUMN_NAME_APP_NAME = "app_name";
		public static final String COLUMN_NAME_APP_ID= "app_id";
		public static final String COLUMN_NAME_APP_PACKAGE = "app_package";
		public static final String COLUMN_NAME_APP_ICON_URL = "icon_url";
		public static final String COLUMN_NAME_APP_DETAIL_URL = "detail_url";
		public static final String COLUMN_NAME_APP_CATE = "cate";
		public static final String COLUMN_NAME_APP_PRICE = "price";
		public static final String COLUMN_NAME_APP_COMMENT_COUNT = "comment_count";
		public static final String COLUMN_NAME_APP_DESC = "desc";
		public static final String COLUMN_NAME_APP_LEVEL = "level";
		public static final String COLUMN_NAME_APP_STATE = "state";
	}
}
