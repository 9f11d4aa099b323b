/*
 * Camera preview frames go to a SurfaceTexture built on an external OES texture when the surface
 * is created, and each frame latches the newest image and draws it through the current filter. The
 * camera is attached whenever both exist: in setCamera if the surface texture is already made,
 * otherwise in onSurfaceCreated. setCamera, setFilter, the surface-created and draw callbacks, and
 * destroy share the object lock, and a newly set filter is initialised on the GL thread at its
 * first frame.
 */
package com.nordetix.filter.opengl.renderer;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.nordetix.filter.opengl.filter.AbsOpenGLImageFilter;

import java.io.IOException;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the camera preview through a filter: the preview arrives on an external texture that the
 * filter draws over the whole surface.
 */
public class RCInstantFilterRender implements GLSurfaceView.Renderer {
    private Camera mCamera;
    private AbsOpenGLImageFilter mFilter;
    private SurfaceTexture mSurfaceTexture;
    private int mTexture;
    /**
     * The last angle set, passed on to each new filter in setFilter.
     */
    private int mAngle;
    private int mWidth;
    private int mHeight;
    private final FloatBuffer mCubeBuffer = RCFilterRender.floatBuffer(RCFilterRender.CUBE);
    private final FloatBuffer mTextureBuffer = RCFilterRender.floatBuffer(RCFilterRender.TEXTURE);

    public RCInstantFilterRender(Camera camera) throws IOException {
        setCamera(camera);
    }

    public synchronized void setCamera(Camera camera) throws IOException {
        mCamera = camera;
        if (mSurfaceTexture != null) {
            // Without a surface texture yet, the camera is only stored, and the preview starts
            // later from onSurfaceCreated.
            mCamera.setPreviewTexture(mSurfaceTexture);
            mCamera.startPreview();
        }
    }

    public void setAngle(int angle) {
        mAngle = angle;
        if (mFilter != null) {
            mFilter.setTextureAngle(angle);
        }
    }

    public synchronized void setFilter(AbsOpenGLImageFilter filter) {
        // Setting the same instance again does not destroy it; a different previous filter is
        // destroyed on the caller's thread.
        if (mFilter != null && mFilter != filter) {
            mFilter.destroy();
        }
        mFilter = filter;
        // a new filter is set up on the GL thread before its first frame
        mFilter.setTextureAngle(mAngle);
    }

    public void setFilterProgress(int progress) {
        if (mFilter != null) {
            // Example: progress 75 becomes intensity 0.75.
            mFilter.setSpecIntensity(progress / 100.0f);
        }
    }

    @Override
    public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // Camera frames delivered through a SurfaceTexture must be sampled from the external OES
        // target, not from GL_TEXTURE_2D.
        mTexture = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTexture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        mSurfaceTexture = new SurfaceTexture(mTexture);
        try {
            // An error attaching the camera is only printed, and the surface stays up without a
            // preview.
            setCamera(mCamera);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Kept for filters that are initialised later in onDrawFrame.
        mWidth = width;
        mHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        if (mSurfaceTexture == null) {
            return;
        }
        // The newest frame is latched even when no filter is set.
        mSurfaceTexture.updateTexImage();
        if (mFilter == null) {
            return;
        }
        // A filter set since the last frame is built here on the GL thread and given the last size
        // from onSurfaceChanged.
        if (!mFilter.isInited()) {
            mFilter.init();
            mFilter.onViewChange(mWidth, mHeight);
        }
        mFilter.onDraw(mTexture, mCubeBuffer, mTextureBuffer);
    }

    public synchronized void destroy() {
        if (mFilter != null) {
            mFilter.destroy();
            mFilter = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            // Cleared so that later frames return early at the null check in onDrawFrame.
            mSurfaceTexture = null;
        }
    }
}
