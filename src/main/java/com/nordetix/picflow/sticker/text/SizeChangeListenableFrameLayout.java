/*
 * Lets the frame do its own size handling first, then passes every size change to the single
 * listener; setting a new listener replaces the old one.
 */
package com.nordetix.picflow.sticker.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that tells a listener when its size changes.
 */
public class SizeChangeListenableFrameLayout extends FrameLayout {

	public interface OnSizeChangeListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	private OnSizeChangeListener mListener;

	public SizeChangeListenableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangeListener(OnSizeChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Size changes that happen before a listener is set are not replayed to it later.
		if (mListener != null) {
			mListener.onSizeChanged(w, h, oldw, oldh);
		}
	}
}
