/*
 * Keeps a local SQLite store of font and sticker download records, and also creates two template
 * tables, all behind one process-wide helper. Callers get the helper from getInstance, then use
 * the upsert methods (updateFont, updateSticker), which look a row up by its own id and either
 * insert it or overwrite it, and the query methods, which turn each cursor row back into a bean.
 * Every data method is synchronized on the helper, opens its own database handle and closes it in
 * finally, so no handle is held between calls. Boolean flags are stored inverted as integers: true
 * is written as 0 and false as 1, and every reader decodes 0 as true. Exceptions are printed and
 * swallowed, so a failed read returns null or an empty list and a failed write leaves the table as
 * it was.
 */
package com.nordetix.picflow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nordetix.picflow.bean.FontBean;
import com.nordetix.picflow.bean.StickerBean;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *DataBase helper class
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this with the version stored in the file. Raising it sends
     * existing files through onUpgrade instead of onCreate, and onUpgrade changes nothing, so any
     * schema change must be written there as well.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "DatabaseHelper";
    /**
     * The constructor is private, so every helper object comes from getInstance and this field is
     * already set whenever a data method reads it; the data methods open databases through this
     * field rather than through this.
     */
    private static DatabaseHelper instance = null;
    private static final String DATABASE_NAME = "photocollage.db";
    private static final String FONT_TABLE = "font";
    private static final String STICKER_TABLE = "sticker";
    /**
     * Both template tables are built from the same TemplateTable column set and differ only in
     * name.
     */
    private static final String TEMPLATE_TABLE = "template";
    private static final String TEMPLATE_TABLE_1660 = "template_1660";

    /**
     * Synchronized on the class, so two threads racing on the first call cannot build two helpers.
     * Later calls ignore their context and return the first helper. This lock is separate from the
     * instance lock that the data methods take.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Column names for the font table. No method here writes or reads LANG, so rows inserted by
     * addFont leave it NULL.
     */
    private interface Font {

        public static final String FONT_ID = "font_id";
        public static final String NAME = "name";
        public static final String DISPLAYNAME = "displayName";
        public static final String VERSION = "version";
        public static final String DOWNLOADURL = "downloadUrl";
        public static final String PREVIEWURL = "previewUrl";
        public static final String ISWATERMARKFONT = "isWatermarkFont";
        public static final String ISTEXTFONT = "isTextFont";
        public static final String STATUS = "status";
        public static final String ISDOWNLOAD = "isDownload";
        public static final String FILEPATH = "filePath";
        public static final String MD5 = "md5";
        public static final String SIZE = "size";
        public static final String DOWNLOADTIME = "downloadTime";
        public static final String LANG = "lang";

    }

    /**
     * Column names for the sticker table. ID is the sticker's own id and serves as the lookup key;
     * it is a different column from the auto-increment _id row key.
     */
    private interface Sticker {
        public static final String ID = "id";
        public static final String TYPEID = "typeId";
        public static final String VERSION = "version";
        public static final String URL = "url";
        public static final String MD5 = "md5";
        public static final String SIZE = "size";
        public static final String STATUS = "status";
        public static final String PATH = "path";
        public static final String THUMBNAILSPATH = "thumbnailsPath";
        public static final String ISUSE = "isUse";
        public static final String DOWNLOADTIME = "downloadTime";
        public static final String UPDATETIME = "updateTime";
    }

    /**
     * Column names shared by both template tables. A bare order would be the SQL keyword ORDER and
     * would need quoting, so that column is spelled _order.
     */
    private interface TemplateTable{
        public static final String TEMPLATENAME = "templateName";
        public static final String TEMPLATETYPE= "templateType";
        public static final String TEMPLATEIMAGEID= "image_id";
        public static final String TEMPLATEPOINTID = "point_id";
        public static final String TEMPLATEORDER = "_order";
        public static final String TEMPLATEBLOCKS = "blocks";
    }

    /**
     * Passing a null cursor factory gives the default cursors. The file name and version are
     * fixed, so every call opens the same database.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLite runs this only when the database file does not exist yet. The four CREATE statements
     * run in order, and IF NOT EXISTS makes a repeat harmless. Under SQLite's type affinity rules,
     * VARCHAR columns get TEXT affinity and LONG columns get NUMERIC affinity, so the timestamps
     * written as Java longs are stored as integers.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        String SQL_CREATE_FONT = "CREATE TABLE IF NOT EXISTS " + FONT_TABLE + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + Font.FONT_ID + " INTEGER,"
                + Font.NAME + " VARCHAR,"
                + Font.DISPLAYNAME + " VARCHAR,"
                + Font.VERSION + " INTEGER,"
                + Font.DOWNLOADURL + " VARCHAR,"
                + Font.PREVIEWURL + " VARCHAR,"
                + Font.ISWATERMARKFONT + " INTEGER,"
                + Font.ISTEXTFONT + " INTEGER,"
                + Font.STATUS + " INTEGER,"
                + Font.ISDOWNLOAD + " INTEGER,"
                + Font.FILEPATH + " VARCHAR,"
                + Font.MD5 + " VARCHAR,"
                + Font.SIZE + " INTEGER,"
                + Font.DOWNLOADTIME + " LONG,"
                + Font.LANG + " VARCHAR)";
        db.execSQL(SQL_CREATE_FONT);
        // There is no unique constraint on the sticker id column, so one row per id holds only
        // while writers go through updateSticker rather than addSticker.
        String SQL_CREATE_STICKER = "CREATE TABLE IF NOT EXISTS " + STICKER_TABLE + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + Sticker.TYPEID + " INTEGER,"
                + Sticker.ID + " INTEGER,"
                + Sticker.VERSION + " INTEGER,"
                + Sticker.URL + " VARCHAR,"
                + Sticker.MD5 + " VARCHAR,"
                + Sticker.SIZE + " INTEGER,"
                + Sticker.STATUS + " INTEGER,"
                + Sticker.PATH + " VARCHAR,"
                + Sticker.THUMBNAILSPATH + " VARCHAR,"
                + Sticker.ISUSE + " INTEGER,"
                + Sticker.DOWNLOADTIME + " LONG,"
                + Sticker.UPDATETIME + " LONG)";

        db.execSQL(SQL_CREATE_STICKER);

        String SQL_CREATE_TEMPLATE = "CREATE TABLE IF NOT EXISTS " + TEMPLATE_TABLE + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + TemplateTable.TEMPLATENAME + " VARCHAR,"
                + TemplateTable.TEMPLATETYPE + " INTEGER,"
                + TemplateTable.TEMPLATEIMAGEID + " INTEGER,"
                + TemplateTable.TEMPLATEPOINTID + " INTEGER,"
                + TemplateTable.TEMPLATEORDER + " INTEGER,"
                + TemplateTable.TEMPLATEBLOCKS + " INTEGER)";

        db.execSQL(SQL_CREATE_TEMPLATE);
        // Same column layout as the template table.
        String SQL_CREATE_TEMPLATE_1660 = "CREATE TABLE IF NOT EXISTS " + TEMPLATE_TABLE_1660 + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + TemplateTable.TEMPLATENAME + " VARCHAR,"
                + TemplateTable.TEMPLATETYPE + " INTEGER,"
                + TemplateTable.TEMPLATEIMAGEID + " INTEGER,"
                + TemplateTable.TEMPLATEPOINTID + " INTEGER,"
                + TemplateTable.TEMPLATEORDER + " INTEGER,"
                + TemplateTable.TEMPLATEBLOCKS + " INTEGER)";

        db.execSQL(SQL_CREATE_TEMPLATE_1660);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No upgrade handling
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Upsert keyed on the font id. For example, the first call with id 7 finds no row and inserts
     * one, and a second call with id 7 loads that row, merges the new bean into it through
     * setFontBean, and rewrites every row with font_id 7. The lookup and the write each open and
     * close their own handle. The reentrant lock keeps other threads out between them.
     */
    public synchronized void updateFont(FontBean font) {
        FontBean bean = getFontById(font.getId());
        if (bean == null) {
            addFont(font);
        } else {
            bean.setFontBean(font);
            updateDBFont(bean);
        }
    }

    /**
     * Inserts without checking for an existing font id. Because font_id is not unique, calling
     * this twice with the same bean leaves two rows, and getFontById then returns whichever one
     * the query yields first. SQLiteDatabase.insert reports a failure by returning -1 rather than
     * throwing, and that result is ignored here.
     */
    public synchronized void addFont(FontBean font) {
        SQLiteDatabase db = instance.getWritableDatabase();

        try {
            ContentValues cv = new ContentValues();
            // Stores the bean's own id in font_id; the table's _id is assigned by SQLite and never
            // read back.
            cv.put(Font.FONT_ID, font.getId());
            cv.put(Font.NAME, font.getName());
            cv.put(Font.DISPLAYNAME, font.getDisplayName());

            cv.put(Font.VERSION, font.getVersion());

            cv.put(Font.DOWNLOADURL, font.getDownloadUrl());
            cv.put(Font.PREVIEWURL, font.getPreviewUrl());
            // The inverted encoding: a watermark font (true) is stored as 0 and any other font as
            // 1. The text and download flags follow the same rule, and every reader decodes them
            // with == 0.
            cv.put(Font.ISWATERMARKFONT, font.isWatermarkFont() ? 0 : 1);
            cv.put(Font.ISTEXTFONT, font.isTextFont() ? 0 : 1);
            cv.put(Font.STATUS, font.getStatus());
            cv.put(Font.ISDOWNLOAD, font.isDownload() ? 0 : 1);
            cv.put(Font.FILEPATH, font.getFilePath());
            cv.put(Font.MD5, font.getMd5());
            cv.put(Font.SIZE, font.getSize());
            cv.put(Font.DOWNLOADTIME, font.getDownloadTime());
            db.insert(FONT_TABLE, null, cv);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and exception, so the handle opened above is always released
            // before the method returns.
            db.close();
        }
    }

    /**
     * Writes the same columns as addFont to every row whose font_id equals the bean's id. If no
     * row matches, nothing changes and nothing is inserted, so callers that need an upsert use
     * updateFont.
     */
    public synchronized void updateDBFont(FontBean font) {
        SQLiteDatabase db = instance.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(Font.FONT_ID, font.getId());
            cv.put(Font.NAME, font.getName());
            cv.put(Font.DISPLAYNAME, font.getDisplayName());

            cv.put(Font.VERSION, font.getVersion());

            cv.put(Font.DOWNLOADURL, font.getDownloadUrl());
            cv.put(Font.PREVIEWURL, font.getPreviewUrl());
            cv.put(Font.ISWATERMARKFONT, font.isWatermarkFont() ? 0 : 1);
            cv.put(Font.ISTEXTFONT, font.isTextFont() ? 0 : 1);
            cv.put(Font.STATUS, font.getStatus());
            cv.put(Font.ISDOWNLOAD, font.isDownload() ? 0 : 1);
            cv.put(Font.FILEPATH, font.getFilePath());
            cv.put(Font.MD5, font.getMd5());
            cv.put(Font.SIZE, font.getSize());
            cv.put(Font.DOWNLOADTIME, font.getDownloadTime());

            // The id is bound as a parameter rather than concatenated into the clause.
            String whereClause = Font.FONT_ID + "=?";
            String[] whereArgs = {String.valueOf(font.getId())};

            db.update(FONT_TABLE, cv, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Returns only the first row whose font_id matches, or null when none matches or the query
     * throws. A null column list selects every column, and each value is found with
     * getColumnIndex, so the table's column order does not matter.
     */
    public synchronized FontBean getFontById(int fontId) {
        FontBean font = null;
        SQLiteDatabase db = instance.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query(FONT_TABLE, null, Font.FONT_ID + "=?", new String[]{String.valueOf(fontId)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                font = new FontBean();
                font.setId(cursor.getInt(cursor.getColumnIndex(Font.FONT_ID)));
                font.setName(cursor.getString(cursor.getColumnIndex(Font.NAME)));
                font.setDisplayName(cursor.getString(cursor.getColumnIndex(Font.DISPLAYNAME)));

                font.setVersion(cursor.getInt(cursor.getColumnIndex(Font.VERSION)));

                font.setDownloadUrl(cursor.getString(cursor.getColumnIndex(Font.DOWNLOADURL)));
                font.setPreviewUrl(cursor.getString(cursor.getColumnIndex(Font.PREVIEWURL)));
                // Decodes the inverted flag: a stored 0 becomes true, so writing a bean and
                // reading it back keeps the flag unchanged.
                font.setWatermarkFont(cursor.getInt(cursor.getColumnIndex(Font.ISWATERMARKFONT)) == 0);
                font.setTextFont(cursor.getInt(cursor.getColumnIndex(Font.ISTEXTFONT)) == 0);
                font.setStatus(cursor.getInt(cursor.getColumnIndex(Font.STATUS)));
                font.setDownload(cursor.getInt(cursor.getColumnIndex(Font.ISDOWNLOAD)) == 0);
                font.setFilePath(cursor.getString(cursor.getColumnIndex(Font.FILEPATH)));
                font.setMd5(cursor.getString(cursor.getColumnIndex(Font.MD5)));
                font.setSize(cursor.getInt(cursor.getColumnIndex(Font.SIZE)));
                font.setDownloadTime(cursor.getLong(cursor.getColumnIndex(Font.DOWNLOADTIME)));

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the database, and its close has its own try, so a
            // failure there still lets db.close run.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.close();
        }

        return font;
    }

    /**
     * Same mapping as getFontById, but matches on the name column. String.valueOf turns a null
     * name into the text "null", so a null argument matches only rows whose name is literally
     * "null", not rows where name is NULL.
     */
    public synchronized FontBean getFontByName(String name) {
        FontBean font = null;
        SQLiteDatabase db = instance.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query(FONT_TABLE, null, Font.NAME + "=?", new String[]{String.valueOf(name)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                font = new FontBean();
                font.setId(cursor.getInt(cursor.getColumnIndex(Font.FONT_ID)));
                font.setName(cursor.getString(cursor.getColumnIndex(Font.NAME)));
                font.setDisplayName(cursor.getString(cursor.getColumnIndex(Font.DISPLAYNAME)));

                font.setVersion(cursor.getInt(cursor.getColumnIndex(Font.VERSION)));

                font.setDownloadUrl(cursor.getString(cursor.getColumnIndex(Font.DOWNLOADURL)));
                font.setPreviewUrl(cursor.getString(cursor.getColumnIndex(Font.PREVIEWURL)));
                font.setWatermarkFont(cursor.getInt(cursor.getColumnIndex(Font.ISWATERMARKFONT)) == 0);
                font.setTextFont(cursor.getInt(cursor.getColumnIndex(Font.ISTEXTFONT)) == 0);
                font.setStatus(cursor.getInt(cursor.getColumnIndex(Font.STATUS)));
                font.setDownload(cursor.getInt(cursor.getColumnIndex(Font.ISDOWNLOAD)) == 0);
                font.setFilePath(cursor.getString(cursor.getColumnIndex(Font.FILEPATH)));
                font.setMd5(cursor.getString(cursor.getColumnIndex(Font.MD5)));
                font.setSize(cursor.getInt(cursor.getColumnIndex(Font.SIZE)));
                font.setDownloadTime(cursor.getLong(cursor.getColumnIndex(Font.DOWNLOADTIME)));

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.close();
        }

        return font;
    }

    /**
     * Filters on all three values at once, encoding the booleans the same way they are written.
     * For example, getFontList(1, true, false) binds the arguments "1", "0", "1". There is no
     * ORDER BY, so rows come back in whatever order SQLite returns them. The result is never null;
     * no matches or an exception gives an empty list.
     */
    public synchronized ArrayList<FontBean> getFontList(int status, boolean isTextFont, boolean isDownload) {
        FontBean font = null;
        SQLiteDatabase db = instance.getReadableDatabase();
        ArrayList<FontBean> listFonts = new ArrayList<FontBean>();

        try {
            Cursor cursor = db.query(FONT_TABLE, null, Font.STATUS + "=? and " + Font.ISTEXTFONT + "=? and " + Font.ISDOWNLOAD + "=?", new String[]{String.valueOf(status), String.valueOf(isTextFont ? 0 : 1),String.valueOf(isDownload ? 0 : 1) }, null, null, null);
            while (cursor.moveToNext()) {
                font = new FontBean();
                font.setId(cursor.getInt(cursor.getColumnIndex(Font.FONT_ID)));
                font.setName(cursor.getString(cursor.getColumnIndex(Font.NAME)));
                font.setDisplayName(cursor.getString(cursor.getColumnIndex(Font.DISPLAYNAME)));
                font.setVersion(cursor.getInt(cursor.getColumnIndex(Font.VERSION)));
                font.setDownloadUrl(cursor.getString(cursor.getColumnIndex(Font.DOWNLOADURL)));
                font.setPreviewUrl(cursor.getString(cursor.getColumnIndex(Font.PREVIEWURL)));
                font.setWatermarkFont(cursor.getInt(cursor.getColumnIndex(Font.ISWATERMARKFONT)) == 0);
                font.setTextFont(cursor.getInt(cursor.getColumnIndex(Font.ISTEXTFONT)) == 0);
                font.setStatus(cursor.getInt(cursor.getColumnIndex(Font.STATUS)));
                font.setDownload(cursor.getInt(cursor.getColumnIndex(Font.ISDOWNLOAD)) == 0);
                font.setFilePath(cursor.getString(cursor.getColumnIndex(Font.FILEPATH)));
                font.setMd5(cursor.getString(cursor.getColumnIndex(Font.MD5)));
                font.setSize(cursor.getInt(cursor.getColumnIndex(Font.SIZE)));
                font.setDownloadTime(cursor.getLong(cursor.getColumnIndex(Font.DOWNLOADTIME)));
                listFonts.add(font);
            }
            // Closing happens only after a loop that did not throw; the database is closed in
            // finally either way.
            if (cursor != null) {
                cursor.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (db != null) {
                db.close();
            }
        }
        return listFonts;
    }

    /**
     * Same as the three-argument form without the download filter. Rows are sorted newest download
     * first, so fonts with downloadTime 300 and 100 come back in that order.
     */
    public synchronized ArrayList<FontBean> getFontList(int status, boolean isTextFont) {
        FontBean font = null;
        SQLiteDatabase db = instance.getReadableDatabase();
        ArrayList<FontBean> listFonts = new ArrayList<FontBean>();

        try {
            Cursor cursor = db.query(FONT_TABLE, null, Font.STATUS + "=? and " + Font.ISTEXTFONT + "=?", new String[]{String.valueOf(status), String.valueOf(isTextFont ? 0 : 1)}, null, null, Font.DOWNLOADTIME+" desc");
            while (cursor.moveToNext()) {
                font = new FontBean();
                font.setId(cursor.getInt(cursor.getColumnIndex(Font.FONT_ID)));
                font.setName(cursor.getString(cursor.getColumnIndex(Font.NAME)));
                font.setDisplayName(cursor.getString(cursor.getColumnIndex(Font.DISPLAYNAME)));
                font.setVersion(cursor.getInt(cursor.getColumnIndex(Font.VERSION)));
                font.setDownloadUrl(cursor.getString(cursor.getColumnIndex(Font.DOWNLOADURL)));
                font.setPreviewUrl(cursor.getString(cursor.getColumnIndex(Font.PREVIEWURL)));
                font.setWatermarkFont(cursor.getInt(cursor.getColumnIndex(Font.ISWATERMARKFONT)) == 0);
                font.setTextFont(cursor.getInt(cursor.getColumnIndex(Font.ISTEXTFONT)) == 0);
                font.setStatus(cursor.getInt(cursor.getColumnIndex(Font.STATUS)));
                font.setDownload(cursor.getInt(cursor.getColumnIndex(Font.ISDOWNLOAD)) == 0);
                font.setFilePath(cursor.getString(cursor.getColumnIndex(Font.FILEPATH)));
                font.setMd5(cursor.getString(cursor.getColumnIndex(Font.MD5)));
                font.setSize(cursor.getInt(cursor.getColumnIndex(Font.SIZE)));
                font.setDownloadTime(cursor.getLong(cursor.getColumnIndex(Font.DOWNLOADTIME)));
                listFonts.add(font);
            }
            if (cursor != null) {
                cursor.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (db != null) {
                db.close();
            }
        }
        return listFonts;
    }

    /**
     * This is an upsert keyed on the sticker id, like updateFont, under the helper's lock, so the
     * lookup and the write do not interleave with other threads.
     */
    public synchronized void updateSticker(StickerBean sticker) {
        StickerBean bean = getStickerById(sticker.getId());
        if (bean == null) {
            addSticker(sticker);
        } else {
            bean.setBean(sticker);
            updateDBSticker(bean);
        }
    }

    /**
     * Inserts a sticker row without checking whether the id exists. updateSticker performs that
     * check first and then calls this only when the lookup finds nothing. The insert result is
     * ignored, as in addFont.
     */
    public synchronized void addSticker(StickerBean sticker) {
        SQLiteDatabase db = instance.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(Sticker.ID, sticker.getId());
            cv.put(Sticker.TYPEID, sticker.getTypeId());
            cv.put(Sticker.VERSION, sticker.getVersion());
            cv.put(Sticker.URL, sticker.getUrl());
            cv.put(Sticker.MD5, sticker.getMd5());
            cv.put(Sticker.SIZE, sticker.getSize());
            cv.put(Sticker.STATUS, sticker.getStatus());
            cv.put(Sticker.PATH, sticker.getPath());
            cv.put(Sticker.THUMBNAILSPATH, sticker.getThumbnailsPath());
            // A used sticker is stored as 0, which is the value getRecentlyStickerList selects.
            cv.put(Sticker.ISUSE, sticker.isUsed() ? 0 : 1);
            cv.put(Sticker.UPDATETIME,sticker.getUpdateTime() );
            cv.put(Sticker.DOWNLOADTIME,sticker.getDownloadTime() );
            db.insert(STICKER_TABLE, null, cv);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Overwrites every row whose sticker id matches with the bean's values. When no row matches,
     * the update changes nothing and inserts nothing.
     */
    public synchronized void updateDBSticker(StickerBean sticker) {
        SQLiteDatabase db = instance.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(Sticker.ID, sticker.getId());
            cv.put(Sticker.TYPEID, sticker.getTypeId());
            cv.put(Sticker.VERSION, sticker.getVersion());
            cv.put(Sticker.URL, sticker.getUrl());
            cv.put(Sticker.MD5, sticker.getMd5());
            cv.put(Sticker.SIZE, sticker.getSize());
            cv.put(Sticker.STATUS, sticker.getStatus());
            cv.put(Sticker.PATH, sticker.getPath());
            cv.put(Sticker.THUMBNAILSPATH, sticker.getThumbnailsPath());
            cv.put(Sticker.ISUSE, sticker.isUsed() ? 0 : 1);
            cv.put(Sticker.UPDATETIME,sticker.getUpdateTime() );
            cv.put(Sticker.DOWNLOADTIME,sticker.getDownloadTime() );
            String whereClause = Sticker.ID + "=?";
            String[] whereArgs = {String.valueOf(sticker.getId())};

            db.update(STICKER_TABLE, cv, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Returns the first row with the given sticker id, or null when there is none or the query
     * throws. updateSticker and isNewSticker both rely on that null to mean the sticker has no row
     * yet.
     */
    public synchronized StickerBean getStickerById(int stickerId) {
        StickerBean bean = null;
        SQLiteDatabase db = instance.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query(STICKER_TABLE, null, Sticker.ID + "=?", new String[]{String.valueOf(stickerId)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                bean = new StickerBean();
                bean.setId(cursor.getInt(cursor.getColumnIndex(Sticker.ID)));
                bean.setTypeId(cursor.getInt(cursor.getColumnIndex(Sticker.TYPEID)));
                bean.setVersion(cursor.getInt(cursor.getColumnIndex(Sticker.VERSION)));
                bean.setUrl(cursor.getString(cursor.getColumnIndex(Sticker.URL)));
                bean.setMd5(cursor.getString(cursor.getColumnIndex(Sticker.MD5)));
                bean.setSize(cursor.getInt(cursor.getColumnIndex(Sticker.SIZE)));
                bean.setStatus(cursor.getInt(cursor.getColumnIndex(Sticker.STATUS)));
                bean.setPath(cursor.getString(cursor.getColumnIndex(Sticker.PATH)));
                bean.setThumbnailsPath(cursor.getString(cursor.getColumnIndex(Sticker.THUMBNAILSPATH)));
                bean.setUse(cursor.getInt(cursor.getColumnIndex(Sticker.ISUSE)) == 0);
                bean.setDownloadTime(cursor.getLong(cursor.getColumnIndex(Sticker.DOWNLOADTIME)));
                bean.setUpdateTime(cursor.getLong(cursor.getColumnIndex(Sticker.UPDATETIME)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.close();
        }

        return bean;
    }

    /**
     * Collects every sticker with the given type id into a new list, with no ORDER BY. No matches
     * or an exception gives an empty list, never null.
     */
    public synchronized List<StickerBean> getStickerList(int typeId) {
        SQLiteDatabase db = instance.getReadableDatabase();
        List<StickerBean> listSticker = new ArrayList<StickerBean>();

        try {
            Cursor cursor = db.query(STICKER_TABLE, null, Sticker.TYPEID + "=?", new String[]{String.valueOf(typeId)}, null, null, null);
            while (cursor.moveToNext()) {
                StickerBean bean = new StickerBean();
                bean.setId(cursor.getInt(cursor.getColumnIndex(Sticker.ID)));
                bean.setTypeId(cursor.getInt(cursor.getColumnIndex(Sticker.TYPEID)));
                bean.setVersion(cursor.getInt(cursor.getColumnIndex(Sticker.VERSION)));
                bean.setUrl(cursor.getString(cursor.getColumnIndex(Sticker.URL)));
                bean.setMd5(cursor.getString(cursor.getColumnIndex(Sticker.MD5)));
                bean.setSize(cursor.getInt(cursor.getColumnIndex(Sticker.SIZE)));
                bean.setStatus(cursor.getInt(cursor.getColumnIndex(Sticker.STATUS)));
                bean.setPath(cursor.getString(cursor.getColumnIndex(Sticker.PATH)));
                bean.setThumbnailsPath(cursor.getString(cursor.getColumnIndex(Sticker.THUMBNAILSPATH)));
                bean.setDownloadTime(cursor.getLong(cursor.getColumnIndex(Sticker.DOWNLOADTIME)));
                bean.setUse(cursor.getInt(cursor.getColumnIndex(Sticker.ISUSE)) == 0);
                bean.setUpdateTime(cursor.getLong(cursor.getColumnIndex(Sticker.UPDATETIME)));
                listSticker.add(bean);
            }
            if (cursor != null) {
                cursor.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (db != null) {
                db.close();
            }
        }
        return listSticker;
    }

    /**
     * Selects rows whose isUse column is 0, which is how a used sticker is stored. They are sorted
     * by update time, newest first, so stickers with updateTime 200 and 100 come back in that
     * order. No matches give an empty list.
     */
    public synchronized List<StickerBean> getRecentlyStickerList() {
        SQLiteDatabase db = instance.getReadableDatabase();
        List<StickerBean> listSticker = new ArrayList<StickerBean>();

        try {
            Cursor cursor = db.query(STICKER_TABLE, null, Sticker.ISUSE + "=?", new String[]{String.valueOf(0)}, null, null, Sticker.UPDATETIME + " desc");
            while (cursor.moveToNext()) {
                StickerBean bean = new StickerBean();
                bean.setId(cursor.getInt(cursor.getColumnIndex(Sticker.ID)));
                bean.setTypeId(cursor.getInt(cursor.getColumnIndex(Sticker.TYPEID)));
                bean.setVersion(cursor.getInt(cursor.getColumnIndex(Sticker.VERSION)));
                bean.setUrl(cursor.getString(cursor.getColumnIndex(Sticker.URL)));
                bean.setMd5(cursor.getString(cursor.getColumnIndex(Sticker.MD5)));
                bean.setSize(cursor.getInt(cursor.getColumnIndex(Sticker.SIZE)));
                bean.setStatus(cursor.getInt(cursor.getColumnIndex(Sticker.STATUS)));
                bean.setPath(cursor.getString(cursor.getColumnIndex(Sticker.PATH)));
                bean.setThumbnailsPath(cursor.getString(cursor.getColumnIndex(Sticker.THUMBNAILSPATH)));
                bean.setDownloadTime(cursor.getLong(cursor.getColumnIndex(Sticker.DOWNLOADTIME)));
                bean.setUse(cursor.getInt(cursor.getColumnIndex(Sticker.ISUSE)) == 0);
                bean.setUpdateTime(cursor.getLong(cursor.getColumnIndex(Sticker.UPDATETIME)));
                listSticker.add(bean);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (db != null) {
                db.close();
            }
        }
        return listSticker;
    }

    /**
     * True when no row has this sticker id. Only getStickerById holds the lock, so a write made
     * after this check is not covered by it; updateSticker does the lookup and the write under one
     * lock.
     */
    public boolean isNewSticker(int key) {
        return getStickerById(key) == null;
    }
}
