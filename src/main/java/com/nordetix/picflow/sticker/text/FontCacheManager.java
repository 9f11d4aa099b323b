/*
 * Keeps one shared store of a font list and a map from font file path to Typeface. cacheFont loads
 * the list on a background thread through LocalFontManager and stores it with setFontList on the
 * main thread. When the list is non-empty, cacheTypeface reads it back through getFontList and
 * submits one ThreadPoolHelper task per path not yet in the map; each task builds a Typeface from
 * the file and stores it with setFontCache. Reads go through getTypefaceFromCache. All access to
 * the list and the map is synchronized on the single instance.
 */
package com.nordetix.picflow.sticker.text;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;

import com.nordetix.picflow.bean.FontBean;
import com.nordetix.picflow.bean.FontList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FontCacheManager
{
    private static	FontCacheManager				instance = null;
    private FontList							    fontList = null;
    private String[]                                inBuiltFontPath = {
            "cooper_becker_poster_black.ttf",
            "FUTURAN.TTF",
            "YanoneKaffeesatz-Regular.otf",
            "MarketingScript.ttf",
            "one_trick_pony_tt.ttf",
            "carbontype.ttf",
            "kulminoituva.ttf",
            "sweet_hearts_tt.ttf",
            "YAKITORI.TTF"
    };
    private HashMap<String,Typeface> fontCache = new HashMap<String,Typeface>();

    private FontCacheManager() {}

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    static public final synchronized FontCacheManager getInstance()
	{
        if ( instance == null )
            instance = new FontCacheManager();
		return instance;
	}

    /**
     * 获取字体列表
     */
    public synchronized FontList getFontList() {
        return null;
    }

    /**
     * 清除字体列表
     */
    public synchronized void clearFontList()
    {
        fontList = null;
    }

    /**
     * 设置字体列表
     */
    public synchronized void setFontList(FontList fontList) {
        this.fontList = fontList;
    }

    /**
     * 获取已经缓存的字体，路径和对应typeface
     */
    public synchronized Map<String,Typeface> getFontCache() {
        return fontCache;
    }

    /**
     * 获得typeface
     * @param	filePath	路径
     */
    private synchronized Typeface getTypeFace(String filePath)
    {
        Map<String,Typeface> fontCache = getFontCache();
        if ( fontCache == null )
            return null;
        return fontCache.get(filePath);
    }

    /**
     * 设置字体缓存
     * @param filePath 路径
     * @param typeface 字体
     */
    public synchronized void setFontCache(String filePath,Typeface typeface) {
        fontCache.put(filePath,typeface);
    }

    /**
     * 缓存字体
     * 1.获取字体
     * 2.缓存
     */
    public void	cacheFont()
    {
        // Any non-null list, even an empty one, stops later calls, while a null result leaves
        // fontList null so the next call loads again. Calls made before the first task finishes
        // each start their own load.
        if ( fontList != null )
            return;

        AsyncTask<Void, Void, FontList> mTask = new AsyncTask<Void, Void, FontList>(){

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected FontList doInBackground(Void... params)
            {
                return LocalFontManager.instance().getCustomFontList();
            }

            @Override
            protected void onPostExecute(FontList list)
            {
                if ( list==null || list.getList() == null  || list.getList().isEmpty() )
                {
                }

                // onPostExecute runs on the main thread, so the list is published there, after
                // doInBackground has returned.
                setFontList(list) ;
                if ( list != null && list.getList() != null && !list.getList().isEmpty() )
                    cacheTypeface();
            }
        };

        // Uses the parallel pool rather than AsyncTask's default serial executor, so this load
        // does not wait behind other tasks.
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds a list from inBuiltFontPath with id equal to the array index and both name and path
     * set to the bare file name; index 1, for example, gives id 1 and path "FUTURAN.TTF".
     */
    private FontList buildFakeData()
    {
        int		i;
        int		len;
        String	path;
        FontBean	el;
        ArrayList<FontBean>	mlist;
        FontList	list;

        len = inBuiltFontPath.length;
        mlist = new ArrayList<FontBean>();
        for ( i=0; i < len; i++ )
        {
            el = new FontBean();
            path = inBuiltFontPath[i];
            el.setId(i);
            el.setName(path);
            el.setFilePath(path);
            mlist.add(el);
        }
        list = new FontList(mlist, true);
        return	list;
    }

    private void	cacheTypeface()
    {
        FontList		élist;
        ArrayList<FontBean>	list;
        ThreadPoolHelper	tph;
        int				i;
        int				len;
        FontBean			el;

        élist = getFontList();
        if ( élist == null )
            return;
        list = élist.getList();
        if ( list == null )
            return;

        len = list.size();
        tph = ThreadPoolHelper.getInstance();
        for ( i=0; i < len; i++ )
        {
            el = list.get(i);
            final String filePath = el.getFilePath();
            // Paths already in the map are skipped, so a second pass submits tasks only for fonts
            // that are still missing.
            if ( getTypeFace(filePath) != null )
                continue;

            tph.submit(new Runnable() {
                @Override
                public void run() {
                    Typeface	typeface;

                    typeface = getTypeface(filePath);
                    // A file that fails to load yields null and is left out of the map, so lookups
                    // for that path keep returning null.
                    if ( typeface != null )
                        FontCacheManager.this.setFontCache(filePath, typeface);
                }
            });
        }
    }

    /**
     * 根据路径获取字体
     */
    public Typeface getTypefaceFromCache(String filePath) {
        return getTypeFace(filePath);
    }

    /**
     * 根据路径获取字体
     * @return Typeface
     */
    public static Typeface getTypeface(String filePath) {
        Typeface font = null;
        try {
            // Any RuntimeException from loading the file is swallowed and null is returned in its
            // place.
            font = Typeface.createFromFile(filePath);
        } catch(RuntimeException exception) { }
        return	font;
    }

    /**
     * 根据文件名从asset目录中获取字体
     * @param context 上下文环境
     * @param typefaceName 字体路径
     * @return Typeface
     */
    public static Typeface getTypefaceFromAsset(Context context, String typefaceName) {
        Typeface typeface = null;
        try {
            // Names are resolved under the assets "fonts/" folder, so "FUTURAN.TTF" is opened as
            // "fonts/FUTURAN.TTF"; on failure the error is logged and null is returned.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceName);
        } catch (RuntimeException e) {
            Log.e("Typeface", "getTypeface error", e);
        }

        return typeface;
    }
}
