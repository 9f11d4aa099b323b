/*
 * Describes one filter entry by index plus preview and name resource ids, and turns the index into
 * a Filter through Filter.getFilterByIndex using the shared OPTS.
 */
package com.nordetix.picflow.bean;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.nordetix.filter.opengl.Filter;
import com.nordetix.filter.opengl.FilterOptions;
import com.nordetix.picflow.util.NoCropDecoder;

public class NoCropFilter {
	/**
	 * Built once and shared by every instance, so each lookup decodes shaders with the same
	 * NoCropDecoder.
	 */
	public static final FilterOptions OPTS = new FilterOptions.Builder().setShaderDecoder(new NoCropDecoder()).build();
	private int filterIndex;
	private int previewResId;
	private int nameResId;

	public NoCropFilter(int filterIndex, int previewResId, int nameResId) {
		super();
		this.filterIndex = filterIndex;
		this.previewResId = previewResId;
		this.nameResId = nameResId;
	}

	public int getFilterIndex() {
		return filterIndex;
	}

	public int getPreviewResId() {
		return previewResId;
	}

	public int getNameResId() {
		return nameResId;
	}
	
	public Bitmap filterBitmap(Context context, Bitmap bit) throws Resources.NotFoundException, Exception { 
		return getFilter(context).filterBitmap(context, bit, false);
	}
	
	public Filter getFilter(Context context) throws Resources.NotFoundException, Exception {
		Filter f = null;
		// Only indexes below 1000 resolve; an index of 1000 or more returns null, so filterBitmap
		// needs an index under 1000.
		if(filterIndex < 1000) {
			f = Filter.getFilterByIndex(context, filterIndex, OPTS);
		}
		return f;
	}
}
