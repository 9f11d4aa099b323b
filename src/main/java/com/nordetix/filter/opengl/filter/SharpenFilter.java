/*
 * Each draw uploads three uniforms: the sharpness, and the reciprocals of the view width and
 * height, which are recomputed on every view change.
 */
package com.nordetix.filter.opengl.filter;

import android.opengl.GLES20;

/**
 * Sharpens by the intensity (-4..4); the texel size comes from the view size.
 */
public class SharpenFilter extends AbsOpenGLImageFilter {
    private int mSharpnessLocation;
    private int mWidthFactorLocation;
    private int mHeightFactorLocation;
    /**
     * Stays 0 until setSpecIntensity is called.
     */
    private float mSharpness;
    private float mWidthFactor;
    private float mHeightFactor;

    public SharpenFilter() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    @Override
    public void onInited() {
        // The locations are read once per program; a missing uniform gives -1, and its upload is
        // ignored.
        mSharpnessLocation = GLES20.glGetUniformLocation(getProgram(), "sharpness");
        mWidthFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageWidthFactor");
        mHeightFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageHeightFactor");
    }

    @Override
    public void onPreDrawArray() {
        GLES20.glUniform1f(mSharpnessLocation, mSharpness);
        GLES20.glUniform1f(mWidthFactorLocation, mWidthFactor);
        GLES20.glUniform1f(mHeightFactorLocation, mHeightFactor);
    }

    @Override
    public void onViewChange(int width, int height) {
        // Example: a 720 × 1280 view gives factors 1/720 ≈ 0.00139 and 1/1280 ≈ 0.00078.
        mWidthFactor = 1.0f / width;
        mHeightFactor = 1.0f / height;
    }

    @Override
    public void setSpecIntensity(float intensity) {
        // The intensity goes to the sharpness uniform unchanged and is not clamped here.
        mSharpness = intensity;
    }

    @Override
    public void setTextureAngle(int angle) {
    }
}
