/*
 * Host callbacks: receive a chosen filter with its list position and preview flag, and supply a
 * preview bitmap.
 */
package com.nordetix.picflow.fragment;

import android.graphics.Bitmap;

import com.nordetix.filter.opengl.Filter;

public interface OnFilterSelectedListener{
	public void onFilterSelected(Filter filter, boolean preview, int position);
	public Bitmap getFilterPreviewBitmap();
}
