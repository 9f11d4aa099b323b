/*
 * A filter driven entirely by its JSON config. Beyond the shader names, onConfig reads an optional
 * "argumentConfig" object of named float values and an optional "textureConfig" object that maps
 * texture names to images. Each filterBitmap call builds a fresh FreedomFilter from the cached
 * shader sources and attaches those arguments and textures. It then sets intensity from
 * realProgress and the lomo flag, and renders through doFilter.
 */
package com.nordetix.filter.opengl;

import android.content.Context;
import android.graphics.Bitmap;

import com.nordetix.filter.opengl.filter.AbsOpenGLImageFilter;
import com.nordetix.filter.opengl.filter.FreedomFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenGLFreedomFilter extends OpenGLFilter {
    private static final long serialVersionUID = 1L;

    private boolean mIsLomoOpened = false;

    /**
     * The name and path arrays, and likewise mSpecialNames and mSpecialValues, are parallel: entry
     * i of one belongs to entry i of the other.
     */
    private String[] mTextureNames;

    private String[] mTextureBitmapPaths;

    private float[] mSpecialValues;

    private String[] mSpecialNames;

    public OpenGLFreedomFilter(int filterIndex, boolean isDownload,
                               FilterOptions opts) {
        super(filterIndex, isDownload, opts);
    }

    @Override
    public AbsOpenGLImageFilter getOpenGLFilter(Context context)
            throws Exception {
        // A new FreedomFilter is built on every call, and texture bitmaps are decoded again each
        // time.
        FreedomFilter freedomFilter = new FreedomFilter(
                getVertexShaderSource(context),
                getFragmentShaderSource(context));
        if (mSpecialValues != null && mSpecialNames != null) {
            freedomFilter.setSpecialArguments(mSpecialNames, mSpecialValues);
        }
        if (mTextureNames != null) {
            freedomFilter.setTexture(mTextureNames, getTextureBitmaps(context));
        }

        return freedomFilter;
    }

    @Override
    public Bitmap filterBitmap(Context context, Bitmap bitmap,
                               boolean highlight) {
        // The highlight flag is not used. Any exception is printed and the input bitmap is
        // returned unchanged.
        Bitmap out = null;
        try {
            AbsOpenGLImageFilter filter = getOpenGLFilter(context);
            // Example: realProgress 35 becomes intensity 0.35.
            filter.setSpecIntensity(getRealProgress() / 100.0f);
            filter.setLomo(mIsLomoOpened);
            out = doFilter(context, filter, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed filter leaves the picture as it was.
            out = bitmap;
        }
        return out;
    }

    @Override
    public boolean isFilterProgressAble() {
        return true;
    }

    @Override
    protected void onConfig(Context context, JSONObject config)
            throws JSONException {
        super.onConfig(context, config);
        if (config.has("argumentConfig")) {
            JSONObject args = config.getJSONObject("argumentConfig");
            // names() returns null for an empty object, in which case the arrays keep their
            // previous values.
            JSONArray names = args.names();
            if (names != null) {
                mSpecialNames = new String[names.length()];
                mSpecialValues = new float[names.length()];
                for (int i = 0; i < names.length(); i++) {
                    String name = names.getString(i);
                    // getDouble throws JSONException when a value is not numeric.
                    float value = (float) args.getDouble(name);
                    mSpecialNames[i] = name;
                    mSpecialValues[i] = value;
                }
            }
        }
        if (config.has("textureConfig")) {
            JSONObject tobj = config.getJSONObject("textureConfig");
            JSONArray names = tobj.names();
            if (names != null) {
                mTextureNames = new String[names.length()];
                mTextureBitmapPaths = new String[names.length()];
                for (int i = 0; i < names.length(); i++) {
                    String name = names.getString(i);
                    String path = tobj.getString(name);
                    mTextureNames[i] = name;
                    // 包内贴图以 drawable 资源 ID 的字符串形式保存
                    mTextureBitmapPaths[i] = isDownload() ? path : ""
                            + context.getResources().getIdentifier(path,
                            "drawable", context.getPackageName());
                }
            }
        }
    }

    /**
     * Produces one bitmap per stored path; every entry is null for download filters because
     * getFilterBitmap skips them.
     */
    private Bitmap[] getTextureBitmaps(Context context) {
        Bitmap[] bitmaps = new Bitmap[mTextureBitmapPaths.length];
        for (int i = 0; i < bitmaps.length; i++) {
            bitmaps[i] = getFilterBitmap(context, mTextureBitmapPaths[i]);
        }
        return bitmaps;
    }

    @Override
    public boolean isLomoEnable() {
        return true;
    }

    @Override
    public void setLomo(boolean open) {
        mIsLomoOpened = open;
    }

}
