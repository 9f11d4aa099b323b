package com.nordetix.host;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Stand-in for the GPU: keeps the bitmap uploaded to each texture (see HostGLUtils) and, on
 * glReadPixels, gives back the texture that was bound on unit 0 at the last draw, as RGBA bytes,
 * row 0 first. Filters run end to end and return their source pixels.
 */
@Implements(GLES20.class)
public class HostGLES20 extends ShadowGLES20 {
    static final Map<Integer, Bitmap> TEXTURES = new HashMap<Integer, Bitmap>();
    private static final Map<Integer, Integer> BOUND = new HashMap<Integer, Integer>();
    private static int activeUnit = GLES20.GL_TEXTURE0;
    private static int drawnTexture;

    static synchronized int boundTexture() {
        Integer texture = BOUND.get(activeUnit);
        return texture == null ? 0 : texture;
    }

    @Implementation
    protected static synchronized void glActiveTexture(int texture) {
        activeUnit = texture;
    }

    @Implementation
    protected static synchronized void glBindTexture(int target, int texture) {
        BOUND.put(activeUnit, texture);
    }

    @Implementation
    protected static synchronized void glDrawArrays(int mode, int first, int count) {
        Integer texture = BOUND.get(GLES20.GL_TEXTURE0);
        drawnTexture = texture == null ? 0 : texture;
    }

    @Implementation
    protected static synchronized void glDeleteTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) {
            TEXTURES.remove(textures[offset + i]);
        }
    }

    /**
     * Unlike GLES20, which reads the rendered framebuffer, this ignores x, y, format and type and
     * copies the bitmap of the texture last drawn from unit 0, scaled to width by height, into
     * pixels as RGBA; with no such bitmap the buffer is left unchanged.
     */
    @Implementation
    protected static synchronized void glReadPixels(int x, int y, int width, int height, int format, int type,
            Buffer pixels) {
        Bitmap source = TEXTURES.get(drawnTexture);
        if (source == null) {
            return;
        }
        Bitmap sized = source.getWidth() == width && source.getHeight() == height ? source
                : Bitmap.createScaledBitmap(source, width, height, true);
        int[] argb = new int[width * height];
        sized.getPixels(argb, 0, width, 0, 0, width, height);
        ByteBuffer bytes = (ByteBuffer) pixels;
        for (int i = 0; i < argb.length; i++) {
            bytes.put(i * 4, (byte) (argb[i] >> 16));
            bytes.put(i * 4 + 1, (byte) (argb[i] >> 8));
            bytes.put(i * 4 + 2, (byte) argb[i]);
            bytes.put(i * 4 + 3, (byte) (argb[i] >>> 24));
        }
    }

    @Resetter
    public static synchronized void resetState() {
        TEXTURES.clear();
        BOUND.clear();
        activeUnit = GLES20.GL_TEXTURE0;
        drawnTexture = 0;
    }
}
