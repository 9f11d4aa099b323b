package com.nordetix.picflow.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.nordetix.picflow.R;

public class MyRecyclerView extends RecyclerView {

	private int mMaxHeight;

	public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyRecyclerView(Context context) {
		super(context);
		init();
	}

	private void init() {
		mMaxHeight = getResources().getDimensionPixelSize(R.dimen.recylerview_max_height);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// getDefaultSize returns the spec's own size for AT_MOST and EXACTLY, so this compares the
		// parent's offer, not the content height.
		int defHeight = getDefaultSize(MeasureSpec.getSize(heightSpec), heightSpec);
		// Heights above the dimen resource are capped at the max in the parent's mode, so a
		// wrap-content list still shrinks to fit short content.
		heightSpec = (defHeight > mMaxHeight) ? MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.getMode(heightSpec)) : heightSpec;
		super.onMeasure(widthSpec, heightSpec);
	}

}
