/*
 * Wraps one SpecialFilter constant as a Filter with index -1. Each render creates a fresh effect
 * instance reflectively and sets its intensity from the slider progress. Failures are printed and
 * leave the bitmap unchanged.
 */
package com.nordetix.filter.opengl;

import android.content.Context;
import android.graphics.Bitmap;

import com.nordetix.filter.opengl.filter.OpenGLFilterInf;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenGLSpecialFilter extends OpenGLFilter {

    private static final long serialVersionUID = 1L;
    private SpecialFilter mFilter;

    public OpenGLSpecialFilter(SpecialFilter filter) {
        super(-1, false);
        mFilter = filter;
    }

    @Override
    public OpenGLFilterInf getOpenGLFilter(Context context) throws Exception {
        OpenGLFilterInf filter = mFilter.getFilter();
        // Uses filterProgress; with the default 0 to 100 range it equals realProgress. Example: 40
        // becomes 0.4.
        filter.setSpecIntensity(getFilterProgress() / 100.0f);
        return filter;
    }

    @Override
    public Bitmap filterBitmap(Context context, Bitmap bitmap,
                               boolean highlight) {
        try {
            bitmap = doFilter(context, getOpenGLFilter(context), bitmap);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public boolean isFilterProgressAble() {
        return true;
    }

    @Override
    protected void onConfig(Context context, JSONObject config)
            throws JSONException {

    }

    @Override
    public boolean isLomoEnable() {
        return false;
    }

    @Override
    public void setLomo(boolean open) {
    }

}
