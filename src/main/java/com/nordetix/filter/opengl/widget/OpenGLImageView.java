/*
 * A GLSurfaceView that draws the camera feed through an RCInstantFilterRender with a swappable
 * filter. The renderer exists only after the first setCamera, so setCamera must come before
 * setFilter, setFilterProgress or release has any renderer to act on. The negated camera
 * orientation is stored once and is used both for the renderer angle and for every filter built
 * later. mFilter keeps the chosen Filter so that progress changes and off-screen Bitmap filtering
 * go through the same object.
 */
package com.nordetix.filter.opengl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.nordetix.filter.opengl.Filter;
import com.nordetix.filter.opengl.OpenGLFilter;
import com.nordetix.filter.opengl.filter.AbsOpenGLImageFilter;
import com.nordetix.filter.opengl.renderer.RCInstantFilterRender;

import java.io.IOException;

public class OpenGLImageView extends GLSurfaceView{
	private int mCameraOrientation;
	private RCInstantFilterRender mRender;
	private OpenGLFilter mFilter;
	private AbsOpenGLImageFilter mOpenGLFilter;
	public OpenGLImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public OpenGLImageView(Context context) {
		super(context);
		init();
	}
	public void setCamera(Camera camera , int orientation) throws IOException {
		// The value is stored negated, so an orientation of 90 becomes -90, and every filter built
		// later by setOpenGLFilter also gets this value.
		this.mCameraOrientation = -orientation;// 根据相机所处的方向设置opengl的视角
		// A GLSurfaceView accepts setRenderer only once, so later calls hand the new camera to the
		// existing renderer instead.
		if (mRender == null) {
			mRender = new RCInstantFilterRender(camera);
			setRenderer(mRender);
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		}else {
			mRender.setCamera(camera);
		}
		mRender.setAngle(mCameraOrientation);
		requestRender();
	}

	private void init() {
		// This must run before setRenderer so that the surface gets an OpenGL ES 2.0 context.
		setEGLContextClientVersion(2);
	}
	public void setFilter(Filter filter) throws Exception {
		// The check compares references, so passing the same instance again does nothing; a Filter
		// that is not an OpenGLFilter fails the cast with ClassCastException.
		if (mFilter != filter) {
			this.mFilter = (OpenGLFilter) filter;
			setOpenGLFilter(mFilter);
			requestRender();
		}
	}
	private void setOpenGLFilter(OpenGLFilter filter) throws Exception {
		// The GL filter is built with the orientation current at this moment, so a later setCamera
		// does not rebuild it.
		this.mOpenGLFilter = filter.getOpenGLFilter(getContext(), mCameraOrientation);
		mRender.setFilter(mOpenGLFilter);
	}
	public void setFilterProgress(int progress) {
		mFilter.setFilterProgress(progress);
		mRender.setFilterProgress(progress);
		requestRender();
	}
	/**
	 * 释放
	 */
	public void release() {
		// After this call, mFilter is null, so setFilterProgress and applyBitmapWithFilter must
		// not be called until a new filter is set.
		if (mRender != null) {
			mRender.destroy();
			requestRender();
		}
		mFilter = null;
		mOpenGLFilter = null;
	}
	
	public Bitmap applyBitmapWithFilter(Bitmap bitmap) {
		return mFilter.filterBitmap(getContext(), bitmap, false);
	}
}
