package com.googlecode.javacv.cpp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the old com.googlecode.javacv image loading (not served by any registry): decodes with the
 * platform's BitmapFactory.
 */
public class opencv_highgui {

    /** The image at the path, or null when it cannot be decoded. */
    public static opencv_core.IplImage cvLoadImage(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        // ARGB ints here, where OpenCV's cvLoadImage gives three-channel BGR.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        opencv_core.IplImage image = new opencv_core.IplImage(bitmap.getWidth(), bitmap.getHeight(), pixels);
        bitmap.recycle();
        return image;
    }
}
