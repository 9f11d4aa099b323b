/*
 * Shows a loaded bitmap at the view's full width and derives the height from the bitmap's aspect
 * ratio. It writes both values into the ImageView's layout params and stretches the image with
 * FIT_XY. The wrapped view must be an ImageView that already has layout params.
 */
package com.nordetix.moreapp.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class BoundDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		int imageViewWidth = imageAware.getWidth();
		float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
		// Example: a view width of 600 and an 800x400 bitmap give a ratio of 2.0, so the height
		// becomes 300.
		int imageViewHeight = (int) (imageViewWidth / bitmapRatio);
		ImageView iv = (ImageView) imageAware.getWrappedView();
		iv.getLayoutParams().width = imageViewWidth;
		iv.getLayoutParams().height = imageViewHeight;
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		imageAware.setImageBitmap(bitmap);
	}

}
