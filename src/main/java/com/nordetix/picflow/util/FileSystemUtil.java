package com.nordetix.picflow.util;

import android.content.Context;
import android.os.Environment;

import com.nordetix.picflow.constants.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * General tool class file system
 * 
 */
public class FileSystemUtil {

	/**
	 * Determine and create external storage device
	 * 
	 * @param dirStr
	 *            /mnt/sdcard/must from the root, for example mnt/sdcard/temp/
	 * @return
	 */
	public static boolean createExternalStorageDir(String dirStr) {
		// Returns false when storage is not mounted, or when the directory cannot be made.
		boolean created = false;
		// 1.Detection of external memory SD is available
		if (isExternalStorageMounted()) {

			// 2.Get the requested directory
			File dir = new File(dirStr);

			// 3.Detection directory exists
			if (dir.isDirectory()) {
				// Directory exists
				created = true;
			} else if (!dir.exists()) {
				// 4.Directory does not exist, create it
				created = dir.mkdirs();

			} else {
				// 4.Path exists but is not a directory
				dir.delete();

				// When a file is in the way it is deleted and the directory made in its place.
				created = dir.mkdir();

			}
		}
		return created;
	}

	/**
	 * Detection of external memory SD is available
	 */
	public static boolean isExternalStorageMounted() {
		boolean mounted = false;
		// 1.Detection of external memory SD is available
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mounted = true;
		}
		return mounted;
	}

	/**
	 * Gets the path to an external storage device
	 * 
	 * @return
	 */
	public static String getExternalStorageDir() {
		// Returns "" when storage is not mounted, so callers must check for that before joining
		// paths.
		String dir = "";
		// 1.Detection of external memory SD is available
		if (isExternalStorageMounted()) {
			// 2.Get the external storage root directory
			dir = Environment.getExternalStorageDirectory().getPath();
		}
		return dir;
	}

	/**
	 * Gets the path to an external storage device
	 * @return
	 */
	public static File getExternalStorageDirFile(){
		// Returns null when storage is not mounted.
		File file=null;
		//1.external memory SD is available
		if(isExternalStorageMounted()){
			//2.Get external storage root directory
			file=Environment.getExternalStorageDirectory();
		}
		return file;
	}

	public static boolean isFileExit(String filepath) {
		File file = new File(filepath);
		return file.exists();
	}

	public static void copyAssetFileToSD(Context context, String strOutFileName) throws IOException {
		File dir = new File(Constants.LOCAL_MUSIC_SAVE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// LOCAL_MUSIC_SAVE_PATH is joined with no separator, so it must end with one. The asset is
		// read from mp3/<name>.
		try (OutputStream myOutput = new FileOutputStream(Constants.LOCAL_MUSIC_SAVE_PATH
				+ strOutFileName);
				InputStream myInput = context.getAssets().open("mp3" + File.separator + strOutFileName)) {
			byte[] buffer = new byte[1024];
			int length = myInput.read(buffer);
			// The loop stops at any read of 0 or less, and -1 marks the end of the stream. Both
			// streams are closed even when open or write throws.
			while (length > 0) {
				myOutput.write(buffer, 0, length);
				length = myInput.read(buffer);
			}

			myOutput.flush();
		}

	}
}
