package com.nordetix.picflow.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * Decodes local photos at the size they are shown.
 */
public class ImageManager2 {
	private static final String FILE_PREFIX = "file://";

	private ImageManager2() {
	}

	public static ImageManager2 from(Context context) {
		return new ImageManager2();
	}

	/**
	 * Decodes the photo scaled to the width x height area, keeping its aspect ratio: type 0 fits
	 * inside the area, type 1 covers it. Null when the file cannot be decoded.
	 */
	public static Bitmap drawThumbnail(String path, int type, int width, int height) {
		if (path.startsWith(FILE_PREFIX)) {
			path = path.substring(FILE_PREFIX.length());
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode reads the size without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sourceWidth = options.outWidth;
		int sourceHeight = options.outHeight;
		float xScale = (float) width / sourceWidth;
		float yScale = (float) height / sourceHeight;
		float scale = type == 1 ? Math.max(xScale, yScale) : Math.min(xScale, yScale);
		int sampleSize = 1;
		// Picks the largest power-of-two sample that still decodes at least the target size.
		// Example: 4000 wide into 1000 gives scale 0.25 and sample 4, so 1000 wide needs no
		// rescale.
		while (scale * sampleSize * 2 <= 1) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap decoded = BitmapFactory.decodeFile(path, options);
		if (decoded == null) {
			return null;
		}
		// At least 1 pixel per side, however small the scale.
		int targetWidth = Math.max(1, Math.round(sourceWidth * scale));
		int targetHeight = Math.max(1, Math.round(sourceHeight * scale));
		if (decoded.getWidth() == targetWidth && decoded.getHeight() == targetHeight) {
			return decoded;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(decoded, targetWidth, targetHeight, true);
		// createScaledBitmap may hand back the same bitmap, which must not be recycled.
		if (scaled != decoded) {
			decoded.recycle();
		}
		return scaled;
	}

	/** A new bitmap mirrored left to right (flag 0) or top to bottom (flag 1). */
	public static Bitmap reverseBitmap(Bitmap src, int flag) {
		Matrix matrix = new Matrix();
		if (flag == 0) {
			matrix.setScale(-1, 1);
		} else {
			matrix.setScale(1, -1);
		}
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/** Shows the photo, turned by the given degrees, in the image view; the default image until then. */
	public void displayImage(ImageView imageView, String path, int defaultResId, int width, int height,
			int rotateDegrees) {
		// A negative id leaves the current image in place.
		if (defaultResId >= 0) {
			imageView.setImageResource(defaultResId);
		}
		// Decoding runs on the calling thread.
		Bitmap bitmap = drawThumbnail(path, 0, width, height);
		if (bitmap == null) {
			return;
		}
		if (rotateDegrees != 0) {
			Matrix matrix = new Matrix();
			matrix.setRotate(rotateDegrees);
			// A rotated copy; for angles that are not right angles its bounds grow to hold the
			// corners.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		imageView.setImageBitmap(bitmap);
	}
}
