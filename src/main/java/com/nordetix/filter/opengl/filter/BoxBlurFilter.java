/*
 * A filter group of two passes that share one shader pair and differ only in the axis that the
 * offset uniform is set on. Each pass takes its texel size from the view, the width for the
 * horizontal pass and the height for the vertical one.
 */
package com.nordetix.filter.opengl.filter;

import android.opengl.GLES20;

import java.util.Arrays;

/**
 * A box blur in two passes, across then down; the intensity is the blur size in texels.
 */
public class BoxBlurFilter extends OpenGLFilterGroup {

    public BoxBlurFilter() {
        super(Arrays.<OpenGLFilterInf>asList(new BlurFilterHorizontal(), new BlurFilterVertical()));
    }

    abstract static class BlurPass extends AbsOpenGLImageFilter {
        private final boolean mAcross;
        private int mOffsetLocation;
        private float mBlurSize = 1.0f;
        private float mTexel;

        BlurPass(boolean across) {
            super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
            mAcross = across;
        }

        @Override
        public void onInited() {
            // Looked up once the program exists; a shader without texelOffset gives -1, and
            // uploads to -1 are ignored by GL.
            mOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelOffset");
        }

        @Override
        public void onPreDrawArray() {
            // Example: blur size 2 on a 400-pixel-wide view gives a step of 2 × 1/400 = 0.005
            // across and 0 down.
            float step = mBlurSize * mTexel;
            GLES20.glUniform2f(mOffsetLocation, mAcross ? step : 0f, mAcross ? 0f : step);
        }

        @Override
        public void onViewChange(int width, int height) {
            // Until the first view change mTexel is 0, so any frame drawn before then gets a zero
            // offset.
            mTexel = 1.0f / (mAcross ? width : height);
        }

        @Override
        public void setSpecIntensity(float intensity) {
            mBlurSize = intensity;
        }

        /**
         * The angle has no effect on either pass.
         */
        @Override
        public void setTextureAngle(int angle) {
        }
    }

    public static class BlurFilterHorizontal extends BlurPass {
        public BlurFilterHorizontal() {
            super(true);
        }
    }

    public static class BlurFilterVertical extends BlurPass {
        public BlurFilterVertical() {
            super(false);
        }
    }
}
