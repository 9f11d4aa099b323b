package com.nordetix.picflow.util.video;

import android.content.Context;

import com.nordetix.picflow.R;
import com.nordetix.picflow.constants.Constants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

	/** A new, timestamped video path under the app's save folder. */
	public static String createFinalPath(Context context) {
		File dir = new File(Constants.SAVE_PATH);
		// The folder may already exist; the mkdirs result is not checked.
		dir.mkdirs();
		// The timestamp is to the second, so two calls within one second give the same path.
		// Locale.US keeps the digits ASCII.
		String time = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date());
		return new File(dir, context.getString(R.string.app_name) + "_" + time + ".mp4").getPath();
	}

	/** Settings for a quality level: 0 low, anything else high; both at 30 frames a second. */
	public static RecorderParameters getRecorderParameter(int level) {
		// 22050 Hz for level 0, 44100 Hz otherwise.
		return new RecorderParameters(level == 0 ? 22050 : 44100, 30);
	}
}
