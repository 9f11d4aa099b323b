/*
 * Static helpers for device facts: screen size, external storage state and free space, and whether
 * a package is installed. They also build a one-line feedback string and send a launcher shortcut
 * request as a broadcast. getDefaultFeedbackInfo builds on the screen-size helpers.
 */
package com.nordetix.picflow.sticker.text;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.view.WindowManager;

import com.nordetix.picflow.R;

import java.io.File;
import java.util.Locale;

public class SystemUtil {

	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Returns the width of the default display in pixels, as reported by Display.
		return wm.getDefaultDisplay().getWidth();
	}

	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getHeight();
	}

	public static boolean checkSdAvailable() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isPackageInstalled(Context context, String packagename) {
		boolean installed = true;
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		try {
			// Only a NameNotFoundException marks the package as missing; the returned info itself
			// is not used.
			packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	public static void createShortCut(Context context, Class<? extends Activity> clazz) {
		// Sent as a broadcast with this action; whether a shortcut appears depends on a launcher
		// receiving it.
		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		// 需要现实的名称
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		// 快捷图片
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				context, R.drawable.ic_launcher);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 点击快捷图片，运行的程序主入口
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context, clazz));
		// 发送广播
		context.sendBroadcast(shortcutintent);
	}

	public static String getDefaultFeedbackInfo(Context context) {
		String info = "";
		PackageInfo packInfo;
		try {
			packInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			String version = packInfo.versionName;
			version = version + "+";
			String model = Build.MODEL + "+";
			int sdk = Build.VERSION.SDK_INT;
			String sdkversion = sdk + "+";
			// Fields are joined with '+'; for example, version 2.1, model X1, SDK 28, a 1080 by
			// 1920 screen and English give "2.1+X1+28+1080*1920+en".
			String dim = getScreenWidth(context) + "*"
					+ getScreenHeight(context) + "+";
			Locale locale = context.getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			info = version + model + sdkversion + dim + language;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Stays the empty string when the app's own package cannot be found.
		return info;
	}
    /**
     * Makes the same check as checkSdAvailable.
     */
    public static boolean existSDCard() {  
        return Environment.getExternalStorageState().equals(  
                Environment.MEDIA_MOUNTED);  
    }  
      
    /** 
     * get sd available size in bytes, or 0 if no sd card is mounted
     */  
    public static long getAvailableSdSize() {  
        if (existSDCard()) {  
            File path = Environment.getExternalStorageDirectory();  
            StatFs sf = new StatFs(path.getPath());
            long blockSize = sf.getBlockSize();  
            long blockCount = sf.getBlockCount();  
            long availCount = sf.getAvailableBlocks();  
            // Multiplied as longs; for example, 1,000,000 free blocks of 4096 bytes give
            // 4,096,000,000 bytes, which would overflow an int.
            return availCount * blockSize;  
        } else {  
            return 0;  
        }  
    }  
}
