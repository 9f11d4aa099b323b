/*
 * Image adjustment filter that ignores JSON config. It holds six percentage settings assigned
 * through setters. On each filterBitmap call it divides them by 100, applies them to a new
 * ImageAdjustFilter built with the context and options, and renders through doFilter. It uses
 * index 0, is never a download filter, and supports neither progress nor lomo.
 */
package com.nordetix.filter.opengl;

import android.content.Context;
import android.graphics.Bitmap;

import com.nordetix.filter.opengl.filter.ImageAdjustFilter;
import com.nordetix.filter.opengl.filter.OpenGLFilterInf;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenGLImageAdjustFilter extends OpenGLFilter {

	private static final long serialVersionUID = 1L;
	private int mBrightness = BRIGHTNESS_DEFAULT;
	private int mContrast = CONTRAST_DEFAULT;
	private int mSaturation = SATURATION_DEFAULT;
	private int mTemperature = TEMPERATURE_DEFAULT;
	private int mBlur = BLUR_DEFAULT;
	private int mSharpen = SHARPEN_DEFAULT;

	/**
	 * Defaults give factor 1.0 for brightness, contrast, saturation and temperature, and 0.0 for
	 * blur and sharpen.
	 */
	private static final int BRIGHTNESS_DEFAULT = 100;
	private static final int CONTRAST_DEFAULT = 100;
	private static final int SATURATION_DEFAULT = 100;
	private static final int TEMPERATURE_DEFAULT = 100;
	private static final int BLUR_DEFAULT = 0;
	private static final int SHARPEN_DEFAULT = 0;

	private FilterOptions mOpts;

	public OpenGLImageAdjustFilter() {
		this(null);
	}

	public OpenGLImageAdjustFilter(FilterOptions opts) {
		super(0, false);
		mOpts = opts;
	}

	/**
	 * No shader names are read; getOpenGLFilter here does not use the inherited shader getters.
	 */
	@Override
	protected void onConfig(Context context, JSONObject config)
			throws JSONException {
	}

	@Override
	public OpenGLFilterInf getOpenGLFilter(Context context) throws Exception {
		ImageAdjustFilter filter = new ImageAdjustFilter(context, mOpts);
		filter.setBrightness(mBrightness / 100.0f);
		filter.setBlur(mBlur / 100.0f);
		filter.setContrast(mContrast / 100.0f);
		filter.setSaturation(mSaturation / 100.0f);
		filter.setSharpen(mSharpen / 100.0f);
		filter.setTemperature(mTemperature / 100.0f);
		return filter;
	}

	@Override
	public Bitmap filterBitmap(Context context, Bitmap bitmap, boolean highlight) {
		// Catching Throwable also covers errors thrown during rendering; in that case the input
		// bitmap is returned.
		try {
			Bitmap out = doFilter(context, getOpenGLFilter(context), bitmap);
			bitmap = out;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public boolean isFilterProgressAble() {
		return false;
	}

	@Override
	public boolean isLomoEnable() {
		return false;
	}

	@Override
	public void setLomo(boolean open) {
	}

	/**
	 * Each setter only stores the percentage, which takes effect on the next filterBitmap call;
	 * 150 becomes 1.5.
	 */
	public void setBrightness(int brightness) {
		mBrightness = brightness;
	}

	public void setContrast(int contrast) {
		mContrast = contrast;
	}

	public void setSaturation(int saturation) {
		mSaturation = saturation;

	}

	public void setTemperature(int temperature) {
		mTemperature = temperature;
	}

	public void setSharpen(int sharpen) {
		mSharpen = sharpen;
	}

	public void setBlur(int blur) {
		mBlur = blur;

	}

}
