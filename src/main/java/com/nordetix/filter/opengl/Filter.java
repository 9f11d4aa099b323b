/*
 * Abstract base for image filters identified by an integer index. It keeps a user-facing progress
 * of 0 to 100 and maps it linearly into a configured range, giving the real progress that
 * subclasses use as intensity. The static factory builds a non-download OpenGLFreedomFilter and
 * loads its JSON config from a raw resource named after the index. That config is cached per index
 * and passed to setConfig, which reads an optional progressConfig and then hands the whole object
 * to the subclass's onConfig.
 */
package com.nordetix.filter.opengl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.nordetix.filter.opengl.utils.OpenGLUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Filter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Process-wide cache of config text keyed by filter index, shared by every filter; entries are
     * never removed.
     */
    private static SparseArray<String> mCachedConfigs = new SparseArray<String>();

    /**
     * Slider value on the 0 to 100 scale; realProgress holds the same setting mapped into the
     * start to end range.
     */
    private int filterProgress = 100;

    private int realProgress = 100;

    private int progressStartValue = 0;

    private int progressEndValue = 100;

    private int filterIndex;

    private FilterOptions mOpts;

    public Filter(int filterIndex, FilterOptions opts) {
        this.filterIndex = filterIndex;
        mOpts = opts;
    }

    public Filter(int filterIndex) {
        this(filterIndex, null);
    }

    public static Filter getFilterByIndex(Context context, int filterIndex)
            throws Resources.NotFoundException, Exception {
        return getFilter(context, filterIndex, null);
    }

    public static Filter getFilterByIndex(Context context, int filterIndex,
                                          FilterOptions opts) throws Resources.NotFoundException, Exception {
        return getFilter(context, filterIndex, opts);
    }

    /**
     * Every filter built here is an OpenGLFreedomFilter with isDownload false, configured before
     * it is returned.
     */
    private static Filter getFilter(Context context, int filterIndex,
                                    FilterOptions opts) throws Resources.NotFoundException, Exception {
        Log.e("FILTER", "START INIT FILTER " + filterIndex);
        Filter filter = new OpenGLFreedomFilter(filterIndex, false, opts);
        String config = Filter.getConfig(context, filterIndex);
        filter.setConfig(context, config);
        Log.e("FILTER", "INIT FILTER OVER " + filterIndex);
        return filter;
    }

    public abstract Bitmap filterBitmap(Context context, Bitmap bitmap,
                                        boolean off);

    public abstract boolean isFilterProgressAble();

    public int getFilterIndex() {
        return filterIndex;
    }

    /**
     * Example with start 20 and end 80: progress 50 gives 20 + 60 * 0.5 = 50, and progress 25
     * gives 35 after rounding. With the default range of 0 to 100 the mapping is the identity.
     */
    public void setFilterProgress(int filterProgress) {
        realProgress = Math.round(calculateProgress(filterProgress));
        this.filterProgress = filterProgress;
    }

    private float calculateProgress(int progress) {
        return progressStartValue + (progressEndValue - progressStartValue)
                * (progress / 100.0f);
    }

    public int getFilterProgress() {
        return filterProgress;
    }

    public int getRealProgress() {
        return realProgress;
    }

    /**
     * If no string resource has that name, getIdentifier returns 0 and getString throws
     * Resources.NotFoundException.
     */
    public static String getFilterInitParams(Context context, int index) {
        return context.getString(context.getResources().getIdentifier(
                "com_nordetix_filter_init_params_" + index, "string",
                context.getPackageName()));
    }

    public void setConfig(Context context, String config)
            throws JSONException {
        JSONObject obj = new JSONObject(config);
        if (obj.has("progressConfig")) {
            JSONObject pobj = obj.getJSONObject("progressConfig");
            if (pobj != null) {
                int startValue = pobj.optInt("startProgress", 0);
                int endValue = pobj.optInt("endProgress", 100);
                int defaultValue = pobj.optInt("defaultProgress", 100);
                progressStartValue = startValue;
                progressEndValue = endValue;
                realProgress = defaultValue;
                // Inverse of calculateProgress, truncated: start 20, end 80, default 50 gives 30 /
                // 60 * 100 = 50. The division is in float, so equal start and end produce NaN or
                // infinity rather than an ArithmeticException.
                filterProgress = (int) (((float) (defaultValue - startValue))
                        / (endValue - startValue) * 100);
            }
        }
        // Runs whether or not progressConfig was present, so subclasses always see the full
        // config.
        onConfig(context, obj);
    }

    protected abstract void onConfig(Context context, JSONObject obj)
            throws JSONException;

    /**
     * 根据滤镜id获取配置文件<br>
     *
     * @param context 环境
     * @param index   滤镜ID
     * @return 配置文件的字符串内容
     * @throws Resources.NotFoundException 找不到相应的资源时抛出
     * @throws Exception                   其他异常
     */
    public static final String getConfig(Context context, int index)
            throws Resources.NotFoundException, Exception {
        // An empty or missing entry counts as a miss. When no raw resource matches, the method
        // returns null and caches nothing, so the lookup repeats next time.
        String config = mCachedConfigs.get(index);
        if (TextUtils.isEmpty(config)) {
            String resName = "com_nordetix_filter_config_" + index;
            int id = context.getResources().getIdentifier(resName, "raw",
                    context.getPackageName());
            if (id != 0) {
                config = OpenGLUtils.loadRawSource(context, id);
                mCachedConfigs.put(index, config);
            }
        }
        return config;
    }

    /**
     * 滤镜是否支持SE模式
     *
     * @return 支持则返回true, 否则返回false
     */
    public abstract boolean isLomoEnable();

    /**
     * 设置SE模式启用状态<br>
     * 该方法在不支持SE模式的滤镜中是无用的
     *
     * @param open true为启用
     */
    public abstract void setLomo(boolean open);
}
