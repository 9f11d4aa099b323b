/*
 * Copies the bundled English fonts from assets into the font folder on external storage and
 * records each one in the font database, all on a one-time background thread. init() first makes
 * sure the app folders exist, each with a .nomedia file. It then starts the copy only when the
 * font flag in the "app_init_new" preferences is unset and no copy is running. The worker thread
 * reads the AssetManager saved by init() and uses the index counter to order the fonts. It sets
 * the flag only if every file copied.
 */
package com.nordetix.picflow.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.nordetix.picflow.MyApplication;
import com.nordetix.picflow.bean.FontBean;
import com.nordetix.picflow.constants.AssetDataConstants;
import com.nordetix.picflow.constants.Constants;
import com.nordetix.picflow.db.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Data directory initialization
 * 
 * 
 */
public class AppDataInitManager {
	private static final String PREF_NAME_APP_INIT = "app_init_new";// Preference
																	// file name
																	// for the
																	// init state
	private static final String PREF_KEY_FONT_INITED = "font_inited";// Whether
																		// the
																		// fonts
																		// were
																		// copied
																		// and
																		// written
																		// to the
																		// database
	private static final String PREF_KEY_FOLDER_INITED = "folder_inited";

	/**
	 * Eager singleton; the private constructor means every caller shares this one instance and its
	 * state.
	 */
	private static final AppDataInitManager mInstance = new AppDataInitManager();

	/**
	 * Written through synchronized setInitState and read inside synchronized init, so both threads
	 * use the instance lock.
	 */
	private boolean isIniting = false;// Is to perform initial operation

	/**
	 * Running counter that is never reset, so fonts get 0, 1, 2… in enFonts order, and a second
	 * run in the same process continues from where the first stopped.
	 */
	private int index;

	public static final AppDataInitManager getInstance() {
		return mInstance;
	}

	private AppDataInitManager() {
	}

	/**
	 * Does nothing when external storage is not mounted. Folders are checked on every call, but
	 * the copy thread starts only when isNeedInit allows it. The thread gets the application
	 * context rather than the caller's.
	 */
	public synchronized void init(Context context) {

		if (FileSystemUtil.isExternalStorageMounted()) {
			initDir(context);
			if (isNeedInit(context)) {
				mAssetManager = context.getAssets();
				startInit(context.getApplicationContext());
			}
		}
	}

	/**
	 * Each listed path is created if missing and gets an empty .nomedia file. The folder flag is
	 * then written, whether or not mkdirs succeeded.
	 */
	private void initDir(Context context) {
		String[] dirArray = new String[] { Constants.INKPIC_PATH,
				Constants.PHOTO_PATH_, Constants.FONT_PATH, Constants.BG_PATH,
				Constants.TEMP_PATH, Constants.STICKER_PATH};
		for (String dirPath : dirArray) {
			File dir = new File(dirPath);
			createDir(dir);
			createNoMediaFile(dir);
		}

		setFolderInited(context);
	}

	private void createDir(File file) {
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	private void createNoMediaFile(File dir) {
		File fileNomedia = new File(dir, ".nomedia");
		if (!fileNomedia.exists()) {
			try {
				fileNomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void setInitState(boolean state) {
		isIniting = state;
	}

	/**
	 * Returns at once. The busy flag is set before the thread starts, so a second init call made
	 * meanwhile sees a copy in progress.
	 */
	private void startInit(final Context context) {
		setInitState(true);

		Thread thread = new Thread() {
			@Override
			public void run() {
				// init En_Font files
				// The font flag is written only when every font was copied, so a failed copy is
				// retried on a later launch.
				if (initEnFont()) {
					setFontInited(context);
				}
				// Cleared whether or not the copy succeeded, so a later init in this process can
				// retry while the font flag is still unset.
				setInitState(false);
			};
		};

		thread.start();

	}

	private AssetManager mAssetManager;
	/**
	 * mAssetManager is set just before startInit and read by the worker thread.
	 */
	private boolean isNeedInit(Context context) {
		// Only the font flag and the busy flag count; the folder flag is not consulted.
		return !isDataInited(context) && !isIniting;
	}


	/**
	 * init English font
	 */
	private boolean initEnFont() {
		String fontSdPath = Constants.FONT_PATH;
		new File(fontSdPath).mkdirs();
		boolean copied = true;
		// Only IOException is caught per font. A failed copy marks the run as incomplete, but the
		// remaining fonts are still attempted.
		for (int i = 0; i < AssetDataConstants.enFonts.length; i++) {
			String fontInfo = AssetDataConstants.enFonts[i];
			try {
				handleTextFont(fontInfo, "en_font", index++);
			} catch (IOException e) {
				e.printStackTrace();
				copied = false;
			}
		}
		return copied;
	}

	/***
	 * Copy file and write database
	 * 
	 * @param fontInfo
	 *            font information
	 * @param assetDir
	 *            font under assets directory
	 * @param index
	 *            font order, stored as download time
	 * @throws IOException
	 */
	private void handleTextFont(String fontInfo, String assetDir,
			int index) throws IOException {
		// The entry must be filename_displayname_id. For example, "a.ttf_Sans_3" gives file
		// "a.ttf", display name "Sans" and id 3.
		String[] arr = fontInfo.split("_");
		String filename = arr[0];
		String displayname = arr[1];
		int id = Integer.parseInt(arr[2]);

		StringBuilder sb = new StringBuilder();
		// For "a.ttf" this builds "fonts/en_font/a.ttf" inside assets. The destination is
		// FONT_PATH with the filename appended directly.
		sb.append("fonts").append(File.separatorChar).append(assetDir)
				.append(File.separatorChar).append(filename);
		String sourcePath = sb.toString();
		sb.delete(0, sb.length());
		sb.append(Constants.FONT_PATH).append(filename);
		copyFile(sourcePath, sb.toString());
		// Recorded as a text font, not a watermark font. The index becomes its download time.
		writeFontToDb(id, filename, displayname, false, true,
				index);
	}

	private void copyFile(String assetPath, String sdPath) throws IOException {
		// Both streams are closed even when open or copy throws. The in != null check only
		// guards the copy.
		try (InputStream in = mAssetManager.open(assetPath)) {
			if (in != null) {
				File file = new File(sdPath);
				// FileOutputStream truncates an existing file, so a font already on storage is
				// overwritten.
				if (!file.exists()) {
					file.createNewFile();
				}
				try (OutputStream out = new FileOutputStream(file)) {
					copyFile(in, out);
				}
			}
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1. Closing both streams is left to the
	 * caller.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	private void writeFontToDb(int id, String filename,
			String displayname, boolean isWaterMarkFont,
			boolean isTextFont, int index) {
		FontBean bean = new FontBean();
		bean.setId(id);
		bean.setName(filename);
		bean.setDisplayName(displayname);
		bean.setWatermarkFont(isWaterMarkFont);
		bean.setTextFont(isTextFont);
		// Same destination path that handleTextFont copied to.
		bean.setFilePath(Constants.FONT_PATH + filename);
		bean.setDownloadTime(index);
		DatabaseHelper.getInstance(MyApplication.getInstance()).updateFont(
				bean);
	}

	private boolean isDataInited(Context context) {
		// Defaults to false, so a fresh install or cleared preferences triggers the copy.
		return SharedPreferencesUtil.getBoolean(context, PREF_NAME_APP_INIT,
				PREF_KEY_FONT_INITED, false);
	}

	private void setFontInited(Context context) {
		SharedPreferencesUtil.setBoolean(context, PREF_NAME_APP_INIT,
				PREF_KEY_FONT_INITED, true);
	}

	private void setFolderInited(Context context) {
		SharedPreferencesUtil.setBoolean(context, PREF_NAME_APP_INIT,
				PREF_KEY_FOLDER_INITED, true);
	}

	@SuppressWarnings("unused")
	private boolean isFolderInited(Context context) {
		return SharedPreferencesUtil.getBoolean(context, PREF_NAME_APP_INIT,
				PREF_KEY_FOLDER_INITED, false);
	}
}
