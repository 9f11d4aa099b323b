/*
 * An image button that is shown only while there are new apps to advertise, and is removed from
 * layout (GONE) otherwise. Its visibility is recomputed from three sources: the keeper's
 * hasNewApps check at construction and whenever the window regains focus, the result reported by
 * the app loading task, and changes to two keys in the keeper's preferences. Construction both
 * registers the preference listener and starts the loading task with this view as a callback.
 */
package com.nordetix.apps.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nordetix.apps.LoadAndroidAppTask;
import com.nordetix.apps.MoreAppsLoadingCallbacks;
import com.nordetix.apps.RCAppsKeeper;
import com.nordetix.apps.bean.AppInfo;

import java.util.List;

public class MoreAppButton extends ImageView implements SharedPreferences.OnSharedPreferenceChangeListener,
        MoreAppsLoadingCallbacks {

    private SharedPreferences mPref;

    public MoreAppButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MoreAppButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoreAppButton(Context context) {
        super(context);
        init();
    }

    private void init() {
        setViewVisibility(RCAppsKeeper.hasNewApps(getContext()));
        mPref = RCAppsKeeper.getPreference(getContext());
        // Registration happens on every construction and attach but is undone only in
        // onDetachedFromWindow, so a view that is never attached stays registered.
        mPref.registerOnSharedPreferenceChangeListener(this);
        startLoadApps();
    }

    /**
     * Passes the application context rather than the view's own context. Any exception from
     * getting or running the task is printed and swallowed, so visibility keeps the value set from
     * hasNewApps in init.
     */
    private void startLoadApps() {
        try {
            LoadAndroidAppTask loadTask = LoadAndroidAppTask
                    .getInstance(getContext().getApplicationContext());
            loadTask.addMoreAppsLoadingCallback(this);
            loadTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mPref.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Regaining focus re-reads the new-apps state, which also picks up changes made while the view
     * was detached and not listening.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            setViewVisibility(RCAppsKeeper.hasNewApps(getContext()));
        }
    }

    /**
     * Only the hasNewApp flag is used; the app list and data string are ignored.
     */
    @Override
    public void onLoaded(List<? extends AppInfo> appinfos,
                         boolean hasNewApp, String data) {
        setViewVisibility(hasNewApp);
    }

    /**
     * Maps true to VISIBLE and false to GONE, and calls setVisibility only when the value actually
     * changes.
     */
    private void setViewVisibility(boolean hasNewApp) {
        int visibility = hasNewApp ? View.VISIBLE : View.GONE;
        if (getVisibility() != visibility) {
            setVisibility(visibility);
        }
    }

    /**
     * On failure the button keeps whatever visibility it last had.
     */
    @Override
    public void onFailed() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in init and onAttachedToWindow; while detached, preference
        // changes do not reach this view.
        mPref.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Only the two listed keys trigger a recheck. Calling equals on the literal keeps a null key
     * harmless.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        if ("showed_max_id".equals(key)
                || "is_app_count_change".equals(key)) {
            setViewVisibility(RCAppsKeeper.hasNewApps(getContext()));
        }
    }
}
