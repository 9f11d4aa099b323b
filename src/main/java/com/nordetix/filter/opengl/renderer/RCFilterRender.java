/*
 * GLSurfaceView renderer whose callbacks run on the GL thread. Surface creation uploads the bitmap
 * and initialises the filter, a size change sets the viewport and tells the filter, and each frame
 * hands the texture and two quad buffers to the filter. setFilter must come before the surface is
 * created, since onSurfaceCreated calls init on it. destroy issues GL calls, so it needs the GL
 * context current on the calling thread.
 */
package com.nordetix.filter.opengl.renderer;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.nordetix.filter.opengl.filter.OpenGLFilterInf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders one bitmap through a filter: the bitmap becomes a texture drawn over the whole surface.
 */
public class RCFilterRender implements GLSurfaceView.Renderer {
    /**
     * Four clip-space corners in the order bottom-left, bottom-right, top-left, top-right,
     * covering the whole viewport.
     */
    static final float[] CUBE = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };
    /**
     * Texture coordinates in the same corner order, so texture (0,0) lands on the bottom-left
     * vertex.
     */
    static final float[] TEXTURE = { 0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f };

    private final Bitmap mSource;
    private final boolean mIsNewSource;
    private OpenGLFilterInf mFilter;
    private int mTexture;
    private final FloatBuffer mCubeBuffer = floatBuffer(CUBE);
    private final FloatBuffer mTextureBuffer = floatBuffer(TEXTURE);

    /** isNewSource: whether the source bitmap is new for each render; the source is never recycled here. */
    public RCFilterRender(Bitmap src, boolean isNewSource) {
        mSource = src;
        mIsNewSource = isNewSource;
    }

    static FloatBuffer floatBuffer(float[] values) {
        // A direct buffer in native byte order at 4 bytes per float, as GL reads it; 8 floats take
        // 32 bytes. The position is reset to 0 so that reads start at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public void setFilter(OpenGLFilterInf filter) {
        mFilter = filter;
    }

    static int createTexture(Bitmap bitmap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamp-to-edge wrapping together with linear filtering and no mipmaps lets bitmap sizes
        // that are not powers of two work in GLES 2.0.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return textures[0];
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A texture is made on the first creation, and on later creations only when isNewSource is
        // set; otherwise the earlier texture id is kept.
        if (mTexture == 0 || mIsNewSource) {
            mTexture = createTexture(mSource);
        }
        mFilter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // The filter gets the same size as the viewport so that any per-pixel steps it derives
        // match the surface.
        mFilter.onViewChange(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        mFilter.onDraw(mTexture, mCubeBuffer, mTextureBuffer);
    }

    public void destroy() {
        if (mFilter != null) {
            mFilter.destroy();
        }
        // glDeleteTextures ignores name 0, so a second call deletes no texture.
        GLES20.glDeleteTextures(1, new int[] { mTexture }, 0);
        mTexture = 0;
    }
}
