package com.nordetix.filter.opengl;

import com.nordetix.filter.opengl.filter.BoxBlurFilter;
import com.nordetix.filter.opengl.filter.OpenGLFilterInf;
import com.nordetix.filter.opengl.filter.SharpenFilter;

import java.lang.reflect.InvocationTargetException;

/**
 * Maps each special effect to the filter class that implements it.
 */
public enum SpecialFilter {
    BLUR(BoxBlurFilter.class), BLUR_HOR(BoxBlurFilter.BlurFilterHorizontal.class), BLUR_VER(
            BoxBlurFilter.BlurFilterVertical.class), SHARPEN(SharpenFilter.class);

    private Class<? extends OpenGLFilterInf> mFilterClass;

    private SpecialFilter(Class<? extends OpenGLFilterInf> filterClass) {
        mFilterClass = filterClass;
    }

    /**
     * Requires a public no-argument constructor, otherwise NoSuchMethodException. Each call
     * returns a new instance, so callers never share filter state.
     */
    public OpenGLFilterInf getFilter() throws InstantiationException,
            IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, NoSuchMethodException {
        return mFilterClass.getConstructor().newInstance();
    }

}
