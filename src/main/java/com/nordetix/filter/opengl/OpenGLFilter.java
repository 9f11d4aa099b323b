/*
 * Adds shader-based rendering to Filter. onConfig records the vertex and fragment shader resource
 * names from the config's "vertex" and "fragment" keys, and the source getters resolve them
 * through a static cache. On a cache miss they load the raw resource, through the options'
 * ShaderDecoder when one is set. doFilter renders a bitmap off screen: it sizes a PixelBuffer to
 * the input, renders it through RCFilterRender with the given filter, reads the result back, then
 * destroys both. Download filters skip packaged loading, so their shader and texture lookups
 * return null.
 */
package com.nordetix.filter.opengl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.nordetix.filter.opengl.filter.AbsOpenGLImageFilter;
import com.nordetix.filter.opengl.filter.OpenGLFilterInf;
import com.nordetix.filter.opengl.filter.ShaderDecoder;
import com.nordetix.filter.opengl.renderer.RCFilterRender;
import com.nordetix.filter.opengl.utils.OpenGLUtils;
import com.nordetix.filter.opengl.utils.PixelBuffer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OpenGLFilter extends Filter {
    private static final long serialVersionUID = 1L;

    private boolean isDownload;

    /**
     * Static and keyed only by resource name, so filters with the same shader name share one
     * source whatever decoder they carry.
     */
    protected static Map<String, String> mShaderSourceCache = new HashMap<String, String>();

    private String vertexShaderPath;

    private String mFragmentShaderSourcePath;

    private String fragmentShaderPath;

    /**
     * Kept here because the superclass copy is private; loadPackagedShader reads it to choose a
     * decoder.
     */
    private FilterOptions mOpts;

    public OpenGLFilter(int filterIndex, boolean isDownLoad) {
        this(filterIndex, isDownLoad, null);
    }

    public OpenGLFilter(int filterIndex, boolean isDownLoad, FilterOptions opts) {
        super(filterIndex, opts);
        this.isDownload = isDownLoad;
        mOpts = opts;
    }

    /**
     * Requires the subclass's getOpenGLFilter to return an AbsOpenGLImageFilter; any other type
     * fails the cast with ClassCastException.
     */
    public AbsOpenGLImageFilter getOpenGLFilter(Context context, int textureAngle)
            throws Exception {
        AbsOpenGLImageFilter filter = (AbsOpenGLImageFilter) getOpenGLFilter(context);
        filter.setTextureAngle(textureAngle);
        return filter;
    }

    public abstract OpenGLFilterInf getOpenGLFilter(Context context)
            throws Exception;

    protected String getFragmentShaderSource(Context context)
            throws Resources.NotFoundException, Exception {
        return getShader(context, fragmentShaderPath);
    }

    protected String getVertexShaderSource(Context context)
            throws Resources.NotFoundException, Exception {
        return getShader(context, vertexShaderPath);
    }

    private String getShader(Context context, String path)
            throws Resources.NotFoundException, Exception {
        String result = mShaderSourceCache.get(path);
        // An empty or null result is not cached, so a failed load is retried on the next call.
        if (TextUtils.isEmpty(result)) {
            if (!isDownload) {
                result = loadPackagedShader(context, path);
            }
            if (!TextUtils.isEmpty(result)) {
                mShaderSourceCache.put(path, result);
            }
        }
        return result;
    }

    private String loadPackagedShader(Context context, String path)
            throws Resources.NotFoundException, Exception {
        String result;
        // An unknown name yields id 0, and openRawResource(0) throws Resources.NotFoundException.
        int id = context.getResources().getIdentifier(path, "raw",
                context.getPackageName());
        if (mOpts != null) {
            ShaderDecoder decoder = mOpts.getShaderDecoder();
            if (decoder != null) {
                result = mOpts.getShaderDecoder().decode(context,
                        context.getResources().openRawResource(id));
            } else {
                result = loadShaderSourceWithoutDecoder(context, id);
            }
        } else {
            result = loadShaderSourceWithoutDecoder(context, id);
        }
        return result;
    }

    private String loadShaderSourceWithoutDecoder(Context context, int id)
            throws IOException {
        return OpenGLUtils.loadRawSource(context, id);
    }

    public boolean isDownload() {
        return isDownload;
    }

    /**
     * bitmapPath must be a decimal drawable resource id, as OpenGLFreedomFilter stores it, or
     * parseInt throws NumberFormatException.
     */
    protected Bitmap getFilterBitmap(Context context, String bitmapPath) {
        Bitmap bitmap = null;
        if (!isDownload()) {
            // 从包内资源加载贴图
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    Integer.parseInt(bitmapPath));
        }
        return bitmap;
    }

    protected Bitmap doFilter(Context context, OpenGLFilterInf filter,
                              Bitmap bitmap) {
        PixelBuffer buffer = new PixelBuffer(bitmap.getWidth(),
                bitmap.getHeight());
        RCFilterRender render = new RCFilterRender(bitmap, true);
        render.setFilter(filter);
        // The renderer is attached before getBitmap reads pixels. Both objects are destroyed only
        // after the result is read.
        buffer.setRenderer(render);
        Bitmap image = buffer.getBitmap();
        image.setHasAlpha(false);
        render.destroy();
        buffer.destroy();
        return image;
    }

    @Override
    protected void onConfig(Context context, JSONObject config) throws JSONException {
        // getString throws JSONException if either key is missing.
        vertexShaderPath = config.getString("vertex");
        fragmentShaderPath = config.getString("fragment");
    }

}
