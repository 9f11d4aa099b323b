/*
 * Names and textures must be given before init, which looks up every uniform location and uploads
 * the bitmaps once. Each draw then pushes the intensity, the lomo flag, the angle and each named
 * float, and binds the extra textures. Argument and texture arrays are matched by index, so each
 * values or bitmaps array must be at least as long as its names array. Arrays set after init are
 * not looked up again, and destroy frees the extra textures before the base cleanup.
 */
package com.nordetix.filter.opengl.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A filter made from a config: the given shader pair, named float uniforms and named textures.
 * specIntensity sets how strongly the effect shows, lomo turns the vignette on.
 */
public class FreedomFilter extends AbsOpenGLImageFilter {
    private String[] mArgumentNames;
    private float[] mArgumentValues;
    private int[] mArgumentLocations;
    private String[] mTextureNames;
    private Bitmap[] mTextureBitmaps;
    private int[] mTextureLocations;
    private int[] mTextures;
    private int mIntensityLocation;
    private int mLomoLocation;
    private int mAngleLocation;
    private float mIntensity = 1.0f;
    private boolean mLomo;
    private int mAngle;

    public FreedomFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /**
     * Names and values pair by index. Values are read on every draw, so changing an entry of the
     * values array changes the next frame, while new names need a fresh init.
     */
    public void setSpecialArguments(String[] names, float[] values) {
        mArgumentNames = names;
        mArgumentValues = values;
    }

    /**
     * Bitmaps are uploaded in init only; the bitmaps array must be at least as long as the names
     * array.
     */
    public void setTexture(String[] uniformNames, Bitmap[] bitmaps) {
        mTextureNames = uniformNames;
        mTextureBitmaps = bitmaps;
    }

    @Override
    public void onInited() {
        int program = getProgram();
        mIntensityLocation = GLES20.glGetUniformLocation(program, "specIntensity");
        mLomoLocation = GLES20.glGetUniformLocation(program, "lomo");
        mAngleLocation = GLES20.glGetUniformLocation(program, "textureAngle");
        if (mArgumentNames != null) {
            // Locations keep the order of the names; a name absent from the shader gets -1, whose
            // uploads GL ignores.
            mArgumentLocations = new int[mArgumentNames.length];
            for (int i = 0; i < mArgumentNames.length; i++) {
                mArgumentLocations[i] = GLES20.glGetUniformLocation(program, mArgumentNames[i]);
            }
        }
        if (mTextureNames != null) {
            mTextureLocations = new int[mTextureNames.length];
            mTextures = new int[mTextureNames.length];
            // One texture is generated for each uniform name, including names with a null bitmap,
            // so destroy deletes all of them.
            GLES20.glGenTextures(mTextures.length, mTextures, 0);
            for (int i = 0; i < mTextureNames.length; i++) {
                mTextureLocations[i] = GLES20.glGetUniformLocation(program, mTextureNames[i]);
                // a texture whose drawable is missing stays empty
                if (mTextureBitmaps[i] != null) {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mTextureBitmaps[i], 0);
                }
            }
            // Unbinds so that the last uploaded texture is not left bound on the active unit.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    @Override
    public void onPreDrawArray() {
        GLES20.glUniform1f(mIntensityLocation, mIntensity);
        GLES20.glUniform1f(mLomoLocation, mLomo ? 1.0f : 0.0f);
        // The integer angle is sent as a float uniform.
        GLES20.glUniform1f(mAngleLocation, mAngle);
        if (mArgumentLocations != null) {
            for (int i = 0; i < mArgumentLocations.length; i++) {
                GLES20.glUniform1f(mArgumentLocations[i], mArgumentValues[i]);
            }
        }
        if (mTextures != null) {
            for (int i = 0; i < mTextures.length; i++) {
                // Extra textures take units 1, 2 and so on in order: index 0 goes to unit 1 and
                // its sampler uniform is set to 1, index 1 goes to unit 2.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
                GLES20.glUniform1i(mTextureLocations[i], i + 1);
            }
            // the source stays on unit 0 for the draw
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    @Override
    public void setTextureAngle(int angle) {
        mAngle = angle;
    }

    @Override
    public void setSpecIntensity(float intensity) {
        mIntensity = intensity;
    }

    @Override
    public void setLomo(boolean isLomo) {
        mLomo = isLomo;
    }

    @Override
    public void destroy() {
        if (mTextures != null) {
            GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
            // Cleared so that a second destroy does not delete the texture names again.
            mTextures = null;
        }
        super.destroy();
    }
}
