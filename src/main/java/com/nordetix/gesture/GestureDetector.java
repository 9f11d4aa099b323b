package com.nordetix.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * The platform gesture detector with one more callback: onUp, when the last finger leaves.
 */
public class GestureDetector {

    public interface OnGestureListener extends android.view.GestureDetector.OnGestureListener {
        boolean onUp(MotionEvent e);
    }

    private final android.view.GestureDetector mDetector;
    private final OnGestureListener mListener;

    public GestureDetector(Context context, OnGestureListener listener) {
        mDetector = new android.view.GestureDetector(context, listener);
        mListener = listener;
    }

    public void setIsLongpressEnabled(boolean enabled) {
        mDetector.setIsLongpressEnabled(enabled);
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            handled |= mListener.onUp(event);
        }
        return handled;
    }
}
