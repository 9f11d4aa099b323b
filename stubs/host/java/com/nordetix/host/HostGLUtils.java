package com.nordetix.host;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GPU's texture upload: keeps a copy of the bitmap for the texture bound on the
 * active unit (see HostGLES20).
 */
@Implements(GLUtils.class)
public class HostGLUtils {

    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        synchronized (HostGLES20.class) {
            // target, level and border are ignored here, unlike GLUtils.
            HostGLES20.TEXTURES.put(HostGLES20.boundTexture(), bitmap.copy(Bitmap.Config.ARGB_8888, false));
        }
    }
}
