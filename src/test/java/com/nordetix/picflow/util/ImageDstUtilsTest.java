/*
 * Checks the image geometry helpers by mapping a bitmap's full bounds through each returned matrix
 * onto a 640 by 640 canvas. It also checks the thumbnail sizes decoded from a real JPEG written to
 * a temporary folder.
 */
package com.nordetix.picflow.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageDstUtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The bitmap's bounds are mapped through the matrix, which gives where the whole image lands
	 * on the canvas.
	 */
	private static RectF mapped(Matrix matrix, Bitmap bitmap) {
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(rect);
		return rect;
	}

	@Test
	public void centerInsideLetterboxesAndCenterFillCropsOnTheCanvas() {
		Bitmap tall = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
		Rect canvas = new Rect(0, 0, 640, 640);

		RectF inside = mapped(ImageDstUtils.getBitmapCenterInsideMatrix(tall, canvas, 0), tall);
		// The 100 by 200 bitmap scales by min(6.4, 3.2) = 3.2 to 320 by 640, which is then centred
		// with a 160 margin on each side.
		assertEquals(new RectF(160, 0, 480, 640), inside);

		RectF fill = mapped(ImageDstUtils.getBitmapCenterFillMatrix(tall, canvas, 0), tall);
		// Fill takes the larger scale, 6.4, giving 640 by 1280, centred at y -320.
		assertEquals(new RectF(0, -320, 640, 960), fill);

		RectF turned = mapped(ImageDstUtils.getBitmapCenterInsideMatrix(tall, canvas, 90), tall);
		// At 90 degrees the image acts as 200 by 100. A scale of 3.2 gives 640 by 320, centred
		// from y 160 to 480.
		assertEquals(new RectF(0, 160, 640, 480), turned);
	}

	@Test
	public void centerInsideRectRoundsTheFarEdgesUp() {
		assertEquals(new Rect(0, 0, 640, 640), ImageDstUtils.getBitmapRectCenterInside(640, 640, 641, 640));
		// An 800 by 600 image fits 640 by 640 at scale 0.8, giving 640 by 480 with an 80 margin
		// above and below.
		assertEquals(new Rect(0, 80, 640, 560), ImageDstUtils.getBitmapRectCenterInside(800, 600, 640, 640));
	}

	@Test
	public void aPhotoManyTimesTheTargetIsScaledFromItsOwnSize() throws Exception {
		File photo = folder.newFile("photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Mode 0 fits the image inside the target: 800 by 600 at 105/800 gives 105 by 78.75, so a
		// height of 79 is expected.
		Bitmap fit = ImageManager2.drawThumbnail(photo.getPath(), 0, 105, 105);
		assertEquals(105, fit.getWidth());
		assertEquals(79, fit.getHeight());

		// Mode 1 covers the target: the scale 160/600 gives 213.3 by 160, so a width of 213 is
		// expected.
		Bitmap cover = ImageManager2.drawThumbnail(photo.getPath(), 1, 160, 160);
		assertEquals(213, cover.getWidth());
		assertEquals(160, cover.getHeight());
	}
}
