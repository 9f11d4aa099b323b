/*
 * Keeps the transform of an image being edited in a square area of Constants.RESOLUTION per side,
 * and applies pan, pinch-scale and rotation to it. Each operation post-multiplies mMatrixOp, then
 * re-maps the bitmap's center into mBitmapCenterPointDst and its bounds into dstRect. Later
 * operations read those two values, so they must be refreshed after every change. translate stops
 * edges moving inward past the area, scale clamps the zoom and re-centers the image, and record
 * and recover snapshot and restore the matrix and angle.
 */
package com.nordetix.picflow.util;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nordetix.picflow.bean.ImageEditBean;
import com.nordetix.picflow.constants.Constants;

public class MatrixImageGestureOperationHelper {

	private final String TAG = "MatrixImageGestureOperationHelper";

	/**
	 * 图片初始变换矩阵
	 */
	private Matrix mMatrixSrc;
	/**
	 * 图片操作后的变换矩阵
	 */
	private Matrix mMatrixOp;
	/**
	 * 图片记录变换的矩阵
	 */
	private Matrix recordMatrix;
	/**
	 * 图片在原图中的中心点坐标
	 */
	private float[] mBitmapCenterPointSrc;
	/**
	 * 图片在经过移动变换后，中心点的位置
	 */
	private float[] mBitmapCenterPointDst;
	/**
	 * 图片缩放比例
	 */
	private float currentScale = 1.0f;

	/**
	 * 图片最大缩放比例，防止过分放大
	 */
	private float mMaxScale = 2.0f;
	/**
	 * 图片最小缩放比例，防止图片比局域小
	 */
	private float mMinScale = 1f;
	/**
	 * 图片中央显示局域矩形大小640*640
	 */
	private RectF mRect = new RectF(0, 0, Constants.RESOLUTION, Constants.RESOLUTION);
	/**
	 * 图片中央显示在界面上的区域
	 * 
	 */
	private RectF dstRect;
	/**
	 * 图片旋转角度
	 */
	private float rotate;
	/**
	 * 图片旋转角度记录，防止移动后恢复移动类型没有角度
	 */
	private float recordRotate;

	/**
	 * Leaves every matrix, point array and dstRect null, so the operation methods need one of the
	 * other constructors.
	 */
	public MatrixImageGestureOperationHelper() {

	}

	/**
	 * 构造方法
	 * 
	 * @param matrixSrc
	 *            图片在imageview中初始的矩阵
	 * @param bitmapW
	 *            图片宽
	 * @param bitmapH
	 *            图片高
	 */
	public MatrixImageGestureOperationHelper(Matrix matrixSrc, int bitmapW, int bitmapH) {
		this.mMatrixSrc = matrixSrc;
		this.mMatrixOp = new Matrix(this.mMatrixSrc);
		this.mBitmapCenterPointSrc = new float[] { bitmapW / 2.0f, bitmapH / 2.0f };
		this.mBitmapCenterPointDst = this.mBitmapCenterPointSrc.clone();
		mMatrixOp.mapPoints(mBitmapCenterPointDst, mBitmapCenterPointSrc);
		// The scale at construction becomes the baseline: the maximum is twice it, while the
		// minimum stays at 1.
		this.currentScale = getMatrixScale(mMatrixOp);
		mMaxScale = this.currentScale * 2;
		// mRect switches from the display square to the bitmap's own bounds, so dstRect becomes
		// the bitmap's on-screen box.
		mRect = new RectF(0, 0, bitmapW, bitmapH);
		dstRect = new RectF();
		mMatrixOp.mapRect(dstRect, mRect);
		this.recordMatrix = new Matrix(this.mMatrixOp);
	}

	/**
	 * 构造函数
	 * 
	 * @param matrixSrc
	 *            图片加载完成后在屏幕的矩阵
	 * @param imageEditBean
	 *            图片编辑信息，包含原图和fit
	 */
	public MatrixImageGestureOperationHelper(Matrix matrixSrc, ImageEditBean imageEditBean) {
		this.mMatrixSrc = matrixSrc;
		this.mMatrixOp = new Matrix(this.mMatrixSrc);
		this.mBitmapCenterPointSrc = new float[] { imageEditBean.getSrcBitmap().getWidth() / 2.0f,
				imageEditBean.getSrcBitmap().getHeight() / 2.0f };
		this.mBitmapCenterPointDst = this.mBitmapCenterPointSrc.clone();
		mMatrixOp.mapPoints(mBitmapCenterPointDst, mBitmapCenterPointSrc);
		this.currentScale = getMatrixScale(mMatrixOp);
		mMaxScale = this.currentScale * 2;
		// The minimum scale fits the longer side into the area; a 1280x960 bitmap gets
		// RESOLUTION/1280.
		mMinScale = Constants.RESOLUTION/(imageEditBean.getSrcBitmap().getHeight()>imageEditBean.getSrcBitmap().getWidth()?imageEditBean.getSrcBitmap().getHeight()+0.0f : imageEditBean.getSrcBitmap().getWidth()+0.0f);
		// For even fit values, the given matrix is replaced by a center-inside fit into the area,
		// although currentScale and mMaxScale were already taken from matrixSrc.
		if (imageEditBean.getFit()%2==0) {
		mMatrixOp = ImageDstUtils.getBitmapCenterInsideMatrix(imageEditBean.getSrcBitmap(), new Rect(0, 0, Constants.RESOLUTION, Constants.RESOLUTION), 0f);
		mMatrixOp.mapPoints(mBitmapCenterPointDst, mBitmapCenterPointSrc);
		}
		mRect = new RectF(0, 0, imageEditBean.getSrcBitmap().getWidth(), imageEditBean.getSrcBitmap().getHeight());
		dstRect = new RectF();
		mMatrixOp.mapRect(dstRect, mRect);
		this.recordMatrix = new Matrix(this.mMatrixOp);
	}

	/**
	 * 记录当前操作时的情况
	 */
	public void record() {
		this.recordMatrix = new Matrix(this.mMatrixOp);
		recordRotate = rotate;
	}

	/**
	 * 恢复到上次记录时的情况
	 */
	public void recover() {
		// Restores a copy so the snapshot survives further edits, then re-derives the center and
		// bounds from it.
		this.mMatrixOp = new Matrix(this.recordMatrix);
		rotate = recordRotate;
		mMatrixOp.mapPoints(mBitmapCenterPointDst, mBitmapCenterPointSrc);
		mMatrixOp.mapRect(dstRect, mRect);
	}

	/**
	 * 移动图片，移动距离
	 * 
	 * @param dx
	 *            图片横轴距离移动
	 * @param dy
	 *            图片竖轴距离移动
	 */
	public void translate(float dx, float dy) {
		// Positive dx moves the image right, which is allowed only while the left edge is left of
		// 0 and only up to 0: left -50 with dx 80 moves 50. Negative dx is limited the same way by
		// the right edge against RESOLUTION.
		if (dx > 0) {
			if (dstRect.left >= 0) {
				dx = 0;
			} else {
				dx = Math.min(dx, 0 - dstRect.left);
			}
		} else {
			if (dstRect.right <= Constants.RESOLUTION) {
				dx = 0;
			} else {
				dx = Math.max(dx, Constants.RESOLUTION - dstRect.right);
			}
		}

		// Clamps vertically in the same way, against top 0 and bottom RESOLUTION.
		if (dy > 0) {
			if (dstRect.top >= 0) {
				dy = 0;
			} else {
				dy = Math.min(dy, 0 - dstRect.top);
			}
		} else {
			if (dstRect.bottom <= Constants.RESOLUTION) {
				dy = 0;
			} else {
				dy = Math.max(dy, Constants.RESOLUTION - dstRect.bottom);
			}
		}

		mMatrixOp.postTranslate(dx, dy);
		mMatrixOp.mapPoints(mBitmapCenterPointDst, mBitmapCenterPointSrc);
		mMatrixOp.mapRect(dstRect, mRect);
	}

	/**
	 * 获取矩阵的缩放比例
	 */
	private float getMatrixScale(Matrix matrix) {
		float[] val = new float[9];
		matrix.getValues(val);
		// val[0] and val[3] are MSCALE_X and MSKEW_Y. For scale s rotated by angle a they are
		// s·cos a and s·sin a, so the root is s whatever the rotation: scale 2 rotated 90° gives 0
		// and 2, hence 2.
		float x = val[0];
		float y = val[3];
		return (float) Math.sqrt(x * x + y * y);

	}

	/**
	 * 缩放比例图片，防止过度缩放可以失去设计意义和效果
	 * 
	 * @param sx
	 *            横向缩放比例
	 * @param sy
	 *            纵向缩放比例
	 */
	public void scale(float sx, float sy) {
		currentScale = getMatrixScale(mMatrixOp);
		// Refuses to enlarge at or above the maximum, or shrink at or below the minimum. Otherwise
		// it clamps sx to reach the limit exactly and forces sy to match.
		if ((currentScale >= mMaxScale && (sx > 1 || sy > 1)) || (currentScale <= mMinScale && (sx < 1 || sy < 1))) {
			return;
		}

		if (currentScale * sx >= mMaxScale) {
			sx = mMaxScale / currentScale;
			sy = sx;
		}
		
		if (currentScale * sx <= mMinScale) {
			sx = mMinScale / currentScale;
			sy = sx;
		}

		// Scaling pivots on the image's current center, so it grows or shrinks in place.
		mMatrixOp.postScale(sx, sy, mBitmapCenterPointDst[0], mBitmapCenterPointDst[1]);
		mMatrixOp.mapPoints(mBitmapCenterPointDst, mBitmapCenterPointSrc);
		mMatrixOp.mapRect(dstRect, mRect);
		float dx = 0;
		float dy = 0;
		// A gap on the left is closed if the right side overhangs by more than the gap; otherwise
		// both gaps are evened out. On a 640 area, left 20 and right 700 shift by -20, while left
		// 40 and right 660 shift by -30 to give 10 and 630.
		if (dstRect.left > 0) {
			if (dstRect.left - 0 < dstRect.right - Constants.RESOLUTION)
				dx = 0 - dstRect.left;
			else {
				dx = (0 - dstRect.left + (Constants.RESOLUTION - dstRect.right)) / 2;
			}
		} else {
			if (dstRect.right < Constants.RESOLUTION) {
				if (0 - dstRect.left > Constants.RESOLUTION - dstRect.right)
					dx = Constants.RESOLUTION - dstRect.right;
				else {
					dx = (0 - dstRect.left + (Constants.RESOLUTION - dstRect.right)) / 2;
				}
			}
		}

		if (dstRect.top > 0) {
			if (dstRect.top - 0 < dstRect.bottom - Constants.RESOLUTION)
				dy = 0 - dstRect.top;
			else {
				dy = (0 - dstRect.top + (Constants.RESOLUTION - dstRect.bottom)) / 2;
			}
		} else {
			if (dstRect.bottom < Constants.RESOLUTION) {
				if (0 - dstRect.top > Constants.RESOLUTION - dstRect.bottom)
					dy = Constants.RESOLUTION - dstRect.bottom;
				else {
					dy = (0 - dstRect.top + (Constants.RESOLUTION - dstRect.bottom)) / 2;
				}
			}
		}

		if (dx != 0 || dy != 0) {
			mMatrixOp.postTranslate(dx, dy);
			mMatrixOp.mapPoints(mBitmapCenterPointDst, mBitmapCenterPointSrc);
			mMatrixOp.mapRect(dstRect, mRect);
		}
	}

	/**
	 * 获取旋转角度
	 */
	public float getRotate() {
		return rotate;
	}

	/**
	 * 旋转图片
	 */
	public void rotate(float rotate) {
		// The angle accumulates, and the rotation pivots on the current center.
		this.rotate += rotate;
		mMatrixOp.postRotate(rotate, mBitmapCenterPointDst[0], mBitmapCenterPointDst[1]);
		mMatrixOp.mapPoints(mBitmapCenterPointDst, mBitmapCenterPointSrc);
		mMatrixOp.mapRect(dstRect, mRect);
	}

	/**
	 * 获取矩阵
	 */
	public Matrix getMatrix() {
		// Returns the live matrix; recover swaps in a new object, so a reference held from before
		// stops tracking later edits.
		return this.mMatrixOp;
	}

	public Matrix getSrcMatrix() {
		return this.mMatrixSrc;
	}

	/**
	 * 改变图片， 保留上次的移动操作。
	 * 
	 * @param bitmapW
	 *            图片宽
	 * @param bitmapH
	 *            图片高
	 */
	public void changeImageOnly(int bitmapW,int bitmapH) {
		// Only the center points follow the new size; the matrix is kept, so earlier moves stay
		// applied.
		this.mBitmapCenterPointSrc = new float[] { bitmapW / 2.0f, bitmapH / 2.0f };
		this.mBitmapCenterPointDst = this.mBitmapCenterPointSrc.clone();
		mMatrixOp.mapPoints(mBitmapCenterPointDst, mBitmapCenterPointSrc);
	}

	public MatrixImageGestureOperationHelper clone(ImageEditBean imageEditBean)
	{
		// Construction from imageEditBean sets mRect and the center points for that bitmap; the
		// matrices and scale limits are then overwritten with copies of this helper's. rotate and
		// recordRotate start at 0 in the copy.
		MatrixImageGestureOperationHelper clonObject = new MatrixImageGestureOperationHelper(mMatrixSrc, imageEditBean);
		clonObject.mMatrixSrc = new Matrix(mMatrixSrc);
		clonObject.mMatrixOp = new Matrix(mMatrixOp);
		clonObject.recordMatrix = new Matrix(recordMatrix);
		clonObject.mMaxScale = mMaxScale;
		clonObject.mMinScale = mMinScale;
		clonObject.currentScale = currentScale;
		clonObject.mMatrixOp.mapRect(clonObject.dstRect, clonObject.mRect);
		clonObject.mMatrixOp.mapPoints(clonObject.mBitmapCenterPointDst, clonObject.mBitmapCenterPointSrc);
		return clonObject;
	}
}
