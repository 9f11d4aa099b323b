/*
 * A foreground-color span that can also apply a typeface: when one is set, updateDrawState puts it
 * on the paint before the superclass applies the color.
 */
package com.nordetix.picflow.util;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

public class TypefaceColorSpannable extends ForegroundColorSpan {
    private Typeface mTypeface;

    public TypefaceColorSpannable(int color) {
        super(color);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (mTypeface != null) {
            ds.setTypeface(mTypeface);
        }
        super.updateDrawState(ds);
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }
}
