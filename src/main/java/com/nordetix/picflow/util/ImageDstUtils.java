/*
 * Builds Matrix transforms that place a bitmap in a destination rectangle and then rotate it about
 * the placed image's center. The bitmap is either fitted whole (center-inside) or made to cover
 * the rectangle (center-fill). The center-inside matrix takes its scale and offset from
 * getBitmapRectCenterInside, which returns the fitted rectangle relative to the destination's
 * top-left corner.
 */
package com.nordetix.picflow.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * 图片位置信息帮助类
 * 
 */
public class ImageDstUtils {

	/**
	 * 获取按中心内容填充计算距离
	 * 
	 * @param bitmap 图片对象
	 */
	public static Matrix getBitmapCenterInsideMatrix(Bitmap bitmap,
			Rect dstRect, float rotate) {

		// The fitted rectangle is relative to dstRect's origin, so the translate below adds
		// dstRect.left and top back in.
		Rect imageRect = getBitmapRectCenterInside(bitmap.getWidth(),
				bitmap.getHeight(), dstRect.width(), dstRect.height());

		float[] mBitmapCenterPointSrc = {bitmap.getWidth() / 2.0f,
				bitmap.getHeight() / 2.0f };
		float[] mBitmapCenterPointDst = mBitmapCenterPointSrc.clone();

		Matrix dstMatrix = new Matrix();

		// The scale comes from the rounded fitted width, so it can differ slightly from the exact
		// fit factor. For example, 1280x960 into 640x640 gives rect (0,80,640,560) and scale 0.5.
		float imageScale = (float) imageRect.width() / (float) bitmap.getWidth();

		dstMatrix.postScale(imageScale, imageScale);
		dstMatrix
				.postTranslate(imageRect.left + dstRect.left, imageRect.top + dstRect.top);
		// The center is mapped after scaling and translating, so the rotation pivots on where the
		// image's middle now sits: (320,320) in that example.
		dstMatrix.mapPoints(mBitmapCenterPointDst, mBitmapCenterPointSrc);
		dstMatrix.postRotate(rotate, mBitmapCenterPointDst[0],
				mBitmapCenterPointDst[1]);
		return dstMatrix;

	}
	
	/**
	 * 获取按中心铺满填充计算的矩阵
	 * 
	 * @param bitmap 图片对象
	 */
	public static Matrix getBitmapCenterFillMatrix(Bitmap bitmap,
			Rect dstRect, float rotate) {

		float[] mBitmapCenterPointSrc = {bitmap.getWidth() / 2.0f,
				bitmap.getHeight() / 2.0f };
		float[] mBitmapCenterPointDst = mBitmapCenterPointSrc.clone();

		Matrix dstMatrix = new Matrix();

		float imageScale;
		// Picks the larger ratio so the image covers both sides; 1280x960 into 640x640 compares
		// 0.5 with 0.667 and takes 0.667.
		if(((float)dstRect.width() / (float)bitmap.getWidth())>((float)dstRect.height() / (float)bitmap.getHeight()))
		{
			imageScale=(float) dstRect.width() / (float) bitmap.getWidth();
		}
		else{
			imageScale=(float)dstRect.height()/(float)bitmap.getHeight();
			
		}
		dstMatrix.postScale(imageScale, imageScale);
		float dx; 
		float dy;
		// These offsets center the scaled image in a dstRect-sized area at the origin and are
		// negative on the overflowing axis: a width of 853.3 gives dx -106.7 and dy 0.
		dx=(dstRect.width()-bitmap.getWidth()*imageScale)/2;
		dy=(dstRect.height()-bitmap.getHeight()*imageScale)/2;
		dstMatrix
				.postTranslate(dx,dy);
		
		dstMatrix.mapPoints(mBitmapCenterPointDst, mBitmapCenterPointSrc);
		dstMatrix.postRotate(rotate, mBitmapCenterPointDst[0],
				mBitmapCenterPointDst[1]);
		return dstMatrix;

	}

	/**
	 * 获取按中心内容填充后图片的位置矩形
	 */
	public static Rect getBitmapRectCenterInside(int bitmapWidth,
			int bitmapHeight, int viewWidth, int viewHeight) {
		float scale = (float) viewWidth / bitmapWidth;
		float tmpScale = (float) viewHeight / bitmapHeight;
		// The smaller ratio keeps both scaled sides within the view.
		scale = scale < tmpScale ? scale : tmpScale;
		float bitmapWidthDst = bitmapWidth * scale;
		float bitmapHeightDst = bitmapHeight * scale;

		// left and top truncate and right and bottom add the size rounded up; e.g. 640 wide in 641
		// gives left 0 and right 0+640=640.
		int left = (int) ((viewWidth - bitmapWidthDst) / 2);
		int top = (int) ((viewHeight - bitmapHeightDst) / 2);
		int right = left + (int) Math.ceil(bitmapWidthDst);
		int bottom = top + (int) Math.ceil(bitmapHeightDst);

		return new Rect(left, top, right, bottom);
	}

}
