/*
 * Gathers app-wide constants: storage folders under external storage, preference keys, request
 * codes, watermark and fill-type codes and limits. A few fields are mutable and are rewritten from
 * the display metrics by setDefaultMAXPHOTO and computePageSize, so those should run before
 * anything reads MAX_SELECTED_ALBUM_PHOTO, width or the template page sizes. The path fields and
 * THUMBNAIL_LENGTH are computed once, when the class is initialized. getDicmFilePath hands out a
 * fresh timestamped photo path and records it both in memory and in shared preferences.
 */
package com.nordetix.picflow.constants;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.nordetix.picflow.MyApplication;
import com.nordetix.picflow.R;
import com.nordetix.picflow.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Constants {
	
	/**
	 * Already URL-encoded referrer parameters, so they can be appended to a link as they are
	 * without encoding again.
	 */
	public static final String  MOREAPP="referrer=utm_source%3DPhotoCollage%26utm_medium%3DMoreapps";	public static final String  MORE="referrer=utm_source%3DPhotoCollage%26utm_medium%3DMore";	public static final String  SHARE="referrer=utm_source%3DPhotoCollage%26utm_medium%3DShare";
	public static final String FLURRY_KEY="YOUR_FLURRY_API_KEY";
	
	/**
	 * Holds the last path returned by getDicmFilePath; the same value also goes to shared
	 * preferences so it outlives the process.
	 */
	private static String newestPath;

	public static final String RC_URL = "http://app.example";
	
	public static final String REMOVE_GIF=".gif";

	public static final String PARAM_PATHS="dataList";
	
	public static final int RESOLUTION = 640;

	public static final String LOCAL_IMAGE_PROTOCOL = "file:///";
	
	public static final String ASSET_PROTOCOL = "asset:///";

	public static final int WATERMARK_DEFAULT=0;
	public static final int WATERMARK_USER_DEFINED=1;
	public static final int WATERMARKTEXTSIZE = 24;

	public static final float FACTOR = 1.5f;

	public static final String FILTER_POSITION = "filter_position";
	//默认背景颜色
	public static final int DEFAULT_BG_COLOR=0xffffffff;
	
	/**
	 * Converts 105 dp to pixels for the application's display during class initialization, so the
	 * application instance must exist before the first access that initializes Constants.
	 */
	public static final int THUMBNAIL_LENGTH = Utils
			.dip2px(MyApplication.getInstance(), 105);

	public static final int FILLTYPE_CENTER_INSIDE=0;
	public static final int FILLTYPE_CENTER_CROP=1;

	/**
	 * Not final: setDefaultMAXPHOTO may lower it to 15, and nothing here raises it back.
	 */
	public static int MAX_SELECTED_ALBUM_PHOTO = 30; // 30

	public static int width = 0;

	/**
	 * Stores the screen width in pixels and drops the selection limit to 15 on screens at most 480
	 * pixels wide; for example 480 gives 15, while 720 leaves the current value untouched.
	 */
	public static void setDefaultMAXPHOTO(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		width = displayMetrics.widthPixels;
		if (width <= 480) {
			Constants.MAX_SELECTED_ALBUM_PHOTO = 15;
		}
	}

	public static final String PREFS_FILE = "prefs";
	
	/** 第一次启动 */
	public static final String FIRST_START = "first_start";
	public static final String PHOTO_COUNT = "photo_count";

	public static final int IMAGEDIR_GRIDVIEW_COLUMNS=3;
	public static final String ASSETS_MUSIC_PATH = "mp3";
	

	private static final String NEWEST_PHOTO_PATH = "newest_photo_path";
	private static final String PHOTO_PATH = "photo_path";

	/**
	 * Like the other storage paths below, resolved once at class initialization, so later changes
	 * to external storage are not picked up.
	 */
	public static final String CAMERA_SAVE_PATH = Environment
			.getExternalStorageDirectory().toString()+"/PicsFlow/.camera";
	
	public static final String SAVE_PATH = Environment.getExternalStorageDirectory() + "/PicsFlow";
	public static final String SAVE_PATH_TEMP = Environment.getExternalStorageDirectory() + "/PicsFlow/.temp";
	public static final String INKPIC_PATH = Environment.getExternalStorageDirectory() + "/PicsFlow/";
	public static final String STICKER_PATH = INKPIC_PATH + ".sticker/";
	public static final String DB_PATH = INKPIC_PATH + "databaseFile.db4o"; 
	public static final String FONT_PATH = INKPIC_PATH + ".fonts/";
	/**
	 * INKPIC_PATH already ends in PicsFlow/, so this resolves to a PicsFlow folder nested inside
	 * it.
	 */
	public static final String PHOTO_PATH_= INKPIC_PATH + "PicsFlow/";
	public static final String BG_PATH = INKPIC_PATH + ".backgrounds/";
	public static final String TEMP_PATH = INKPIC_PATH + ".temp/";
	
	public static final String BASE_PATH = "/PicsFlow/";
	public static final String CLOUDIMAGEDOWNLOADSAVEPATH = SAVE_PATH+"/download/"; 
	public static final String IMAGE_LOADER_CACHE_PATH=SAVE_PATH+"/.cache/";
	
	public static final String LOCAL_MUSIC_SAVE_PATH = SAVE_PATH+"/.music/"; 
	
	public static final String ASSET_FONT = "fonts";
	
	public static final int MAXWATERMARKTEXTNUM = 40;
	

	/**
	 * Only builds the path <storage>/PicsFlow/<package>/temp and does not create the directory;
	 * any exception is logged and returns null.
	 */
	public static final String getCameraTempDir(Context ctx) {
		try {
			File dir = Environment.getExternalStorageDirectory();
			String packageName = ctx.getPackageName();
			File file = new File(dir.getAbsolutePath() + "/PicsFlow/"
					+ packageName + "/temp/");
			return file.getAbsolutePath();
		} catch (Exception e) {
			Log.e("getCameraTempDir", "error", e);
			return null;
		}
	}

	/**
	 * 
	 * 获得新的拍照路径
	 */
	public static final String getDicmFilePath(Context ctx) {
		File dir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File file = new File(dir, ctx.getString(R.string.app_name));
		if (!file.exists()) {
			file.mkdirs();
		}
		// Names have second precision, so two calls within the same second return the same path.
		SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String date = format.format(new Date());
		String name = ctx.getString(R.string.app_name) + "_" + date + ".jpg";
		String path = new File(file, name).getAbsolutePath();
		newestPath = path;
		// commit writes synchronously, so the stored path is saved before the caller gets it.
		ctx.getSharedPreferences(PHOTO_PATH, Context.MODE_PRIVATE).edit()
				.putString(NEWEST_PHOTO_PATH, path).commit();

		return path;
	}
	
	 public static class AlbumPickType {
     	public static final String TYPE_ADD_PHOTO="add_photo";
     	public static final String TYPE_NORMAL="normal";
	 }
	 
	 public static final int HOME_SEL_AUDIO_REQUEST = 1212;
	 
	 public static final int HORIZONTAL_REVERSE = 0;
		
	 public static final int VERTICAL_REVERSE = 1;
	 
	 public static final String ACTIONBAR_TITLE_FONT_PATH=  "raleway_thin.ttf";
	 
	 public static final String DEFAULT_WATERMARK= "PicsFlow";
	 
	
	 //模板分页显示，每页最大个数
	 public static int TEMPLATE_PAGE_SIZE=20;
	 public static float TEMPLATE_PAGE_SIZE_=20f;

	 /**
	  * Sets both page-size fields to floor(heightPixels * 15 / density / 1920) * 4. For 1920 px at
	  * density 3 that is floor(5) * 4 = 20; for 800 px at density 1.5 it is floor(4.17) * 4 = 16;
	  * heights under 128 dp give 0.
	  */
	 public static void computePageSize(){
		 DisplayMetrics dm = new DisplayMetrics();
	     dm = MyApplication.getInstance().getResources().getDisplayMetrics();
	     float density  = dm.density; 
	     int realHeight = dm.heightPixels;
	     TEMPLATE_PAGE_SIZE_=TEMPLATE_PAGE_SIZE=(int)Math.floor(realHeight*5*3/density/1920)*4;
	     Log.e("Constants"+realHeight*5*3/density/1920,"..."+TEMPLATE_PAGE_SIZE_);
	 }
}
