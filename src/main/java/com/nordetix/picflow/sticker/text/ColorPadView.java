/*
 * Fills a bitmap the size of the view with colorAt for each pixel whenever the size changes, and
 * draws that bitmap. A touch recomputes colorAt at the finger and reports it: changing on down and
 * move, confirmed on up, cancelled on cancel. release recycles the bitmap; onSizeChanged calls it
 * before building a new one.
 */
package com.nordetix.picflow.sticker.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour pad: hue from left to right, from white at the top through the full colour to black at
 * the bottom. Touching it picks the colour under the finger.
 */
public class ColorPadView extends View {

	public interface OnColorPickingListener {
		void onColorChange(int color, float x, float y);

		void onCancelPick();

		void onColorConfirm(int color, float x, float y);
	}

	private OnColorPickingListener mListener;
	private Bitmap mPad;

	public ColorPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnColorPickingListener(OnColorPickingListener listener) {
		mListener = listener;
	}

	/** The colour at a point of a width x height pad. */
	static int colorAt(float x, float y, int width, int height) {
		// x is clamped to 0 .. width - 1 before scaling, so hue stays below 360: on a 360 px pad,
		// x = 90 gives hue 90 and any x past the edge gives 359.
		float hue = 360f * Math.max(0, Math.min(x, width - 1)) / width;
		float level = Math.max(0, Math.min(y, height - 1)) / height;
		// The top half raises saturation at full value (white to colour), the bottom half lowers
		// value at full saturation (colour to black). On a 200 px pad, y = 50 gives saturation 0.5
		// and y = 150 gives value 0.5.
		float[] hsv = level < 0.5f ? new float[] { hue, level * 2, 1f } : new float[] { hue, 1f, (1 - level) * 2 };
		return Color.HSVToColor(hsv);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		release();
		if (w > 0 && h > 0) {
			// One colorAt call per pixel: a 1000 x 500 pad takes 500000 calls and an int array of
			// the same length.
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					pixels[y * w + x] = colorAt(x, y, w, h);
				}
			}
			mPad = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mPad != null) {
			canvas.drawBitmap(mPad, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener or before the size is known, touches are swallowed and nothing is
		// reported.
		if (mListener == null || getWidth() == 0 || getHeight() == 0) {
			return true;
		}
		float x = event.getX();
		float y = event.getY();
		int color = colorAt(x, y, getWidth(), getHeight());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			mListener.onColorChange(color, x, y);
			break;
		case MotionEvent.ACTION_UP:
			mListener.onColorConfirm(color, x, y);
			break;
		case MotionEvent.ACTION_CANCEL:
			mListener.onCancelPick();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * After this the pad draws nothing until the next size change builds a new bitmap.
	 */
	public void release() {
		if (mPad != null) {
			mPad.recycle();
			mPad = null;
		}
	}
}
