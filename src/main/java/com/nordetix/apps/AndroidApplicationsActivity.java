/*
 * Lists promoted apps in a styled ListView and opens the app the user picks. The list either
 * arrives ready in the launching intent or is fetched through the shared LoadAndroidAppTask while
 * a spinner dialog is shown. Both paths end in onLoaded, which moves apps that are already
 * installed to the bottom, builds the adapter and marks the new apps as seen. Text styles,
 * backgrounds and the exit animation come from the theme, and optional analytics parameters come
 * from manifest meta-data. A failed load shows a toast and closes the screen, and onDestroy
 * detaches this activity from the task.
 */
package com.nordetix.apps;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nordetix.apps.adapter.AndroidAppsAdapter;
import com.nordetix.apps.bean.AndroidApp;
import com.nordetix.apps.bean.AppInfo;
import com.nordetix.apps.tasks.MoreAppClickLogTask;
import com.nordetix.apps.umeng.EventUtil;
import com.nordetix.moreapp.util.RCAppUtils;
import com.nordetix.picflow.sticker.text.ThreadPoolHelper;
import com.nordetix.picflow.sticker.text.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用列表
 * 
 */
public class AndroidApplicationsActivity extends Activity implements
        AdapterView.OnItemClickListener, MoreAppsLoadingCallbacks
{
    private ListView mLvApps;
    private AndroidAppsAdapter mAdapter;
    private ProgressDialog mLoadingDialog;
    
    public static final String PARAM_KEY_APPS = "apps";
    public static final String PARAM_KEY_APP_NAME_COLORS = "app_name_colors";
    
    private int mListBg;
    private String mGAMoreAppParams;
    private int mAppNameStyle;
    private int mAppDescStyle;
    private int mItemBg;
    /**
     * Resource id of the exit animation used with overridePendingTransition on up and on back. It
     * is 0 when the theme does not set it, which means no animation.
     */
    private int mFinishAnim;
    
    /**
     * Optional colors from the intent, null when absent, handed to the adapter unchanged.
     */
    private int[] mAppNameColors;
    
    private LoadAndroidAppTask mTask;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The theme must be read before the views are built, because initView applies mListBg.
        initTheme();
        setContentView(R.layout.com_nordetix_sdk_activity_android_apps);
        initView();
        initActionBar();
        // Any failure in initData closes the activity instead of leaving it without a list, for
        // example the task refusing a callback or the package info lookup failing.
        try
        {
            initData();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            finish();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        switch (itemId)
        {
            case android.R.id.home:
                finish();
                overridePendingTransition(0, mFinishAnim);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    private void initActionBar()
    {
        ActionBar actionBar = getActionBar(); 
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.com_nordetix_android_apps_title);
    }
    
    private void initTheme()
    {
        Resources.Theme theme = getTheme();
        if (theme != null)
        {
            TypedArray typeArray = theme
                    .obtainStyledAttributes(R.styleable.AndroidAppList);
            // The indices follow the AndroidAppList styleable: 0 is the name style, 1 the
            // description style, 2 the item background, 3 the list background and 4 the exit
            // animation. A missing attribute yields 0.
            this.mAppDescStyle = typeArray.getResourceId(1, 0);
            this.mAppNameStyle = typeArray.getResourceId(0, 0);
            this.mFinishAnim = typeArray.getResourceId(4, 0);
            this.mItemBg = typeArray.getResourceId(2, 0);
            this.mListBg = typeArray.getResourceId(3, 0);
            typeArray.recycle();
        }
    }
    
    private void initData() throws Exception
    {
        mAppNameColors = getIntent().getIntArrayExtra(PARAM_KEY_APP_NAME_COLORS);
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(PARAM_KEY_APPS)){
            ArrayList<AndroidApp> apps = (ArrayList<AndroidApp>) getIntent()
                    .getSerializableExtra(PARAM_KEY_APPS);
            // The intent path skips the task and the spinner and passes the list straight to
            // onLoaded, reading the new-app flag from RCAppsKeeper.
            onLoaded(apps, RCAppsKeeper.hasNewApps(getApplicationContext()), null);
        } else {
            showLoadingDialog();
            // The order matters: the callback is registered before execute so the result cannot be
            // missed. Execute only starts a task that has not run yet, so several screens can
            // share one running load.
            mTask = LoadAndroidAppTask.getInstance(this);
            mTask.addMoreAppsLoadingCallback(this);
            mTask.execute();
        }
        
        ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                getPackageName(), PackageManager.GET_META_DATA);
        // Without this entry, mGAMoreAppParams stays null and onItemClick opens apps without the
        // extra parameters.
        if (appInfo.metaData.containsKey("ga_googleplay_params"))
        {
            mGAMoreAppParams = appInfo.metaData
                    .getString("ga_googleplay_params");
        }
    }
    
    private void initView()
    {
        mLvApps = (ListView)findViewById(R.id.lv_apps);
        mLvApps.setOnItemClickListener(this);
        applyListStyle();
    }
    
    
    private void applyListStyle()
    {
        mLvApps.setBackgroundResource(this.mListBg);
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(0, mFinishAnim);
    }
    
    @Override
    public void onLoaded(List<? extends AppInfo> appinfos, boolean hasNew, String data)
    {
        // The list is reordered in place, and the same list backs the adapter, so the adapter
        // shows installed apps last.
        filterApps((List<AndroidApp>) appinfos);
        mAdapter = new AndroidAppsAdapter(AndroidApplicationsActivity.this,
                (List<AndroidApp>) appinfos);
        mAdapter.setStyles(mAppNameStyle, mAppDescStyle, mItemBg);
        mAdapter.setAppNameColors(mAppNameColors);
        mLvApps.setAdapter(mAdapter);
        // 记录查看了最新应用
        RCAppsKeeper.setNewAppSaw(getApplicationContext());
        dismissLoadingDialog();
    }
    
    /**
     * Moves every app whose package is installed to the end and keeps their original relative
     * order. For example, if A is installed, B is not and C is installed, the result is B, A, C.
     * The list must support removal and addition.
     */
    private void filterApps(List<AndroidApp> appinfos)
    {
        List<AndroidApp> willRemoveApps = new ArrayList<>();
        for (AndroidApp app : appinfos)
        {
            if (SystemUtil.isPackageInstalled(this, app.getPackageName()))
            {
                willRemoveApps.add(app);
            }
        }
        if (willRemoveApps.size() > 0)
        {
            appinfos.removeAll(willRemoveApps);
            appinfos.addAll(willRemoveApps);
        }
    }
    
    @Override
    public void onFailed()
    {
        Toast.makeText(getApplicationContext(), R.string.applist_loaded_failed,
                Toast.LENGTH_SHORT).show();
        dismissLoadingDialog();
        finish();
    }
    
    private void showLoadingDialog()
    {
        if (mLoadingDialog == null)
        {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        if (!mLoadingDialog.isShowing())
        {
            mLoadingDialog.show();
            // The content is replaced after show because the first show runs the dialog's
            // onCreate. That call sets the ProgressDialog's own layout and would overwrite an
            // earlier setContentView.
            mLoadingDialog
                    .setContentView(R.layout.com_nordetix_sdk_loading_dialog);
        }
    }
    
    private void dismissLoadingDialog()
    {
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
        {
            mLoadingDialog.dismiss();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        dismissLoadingDialog();
        if (mTask != null)
        {
            mTask.removeCallbacks(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        AndroidApp app = mAdapter.getItem(position);
        //记录点击
        ThreadPoolHelper.getInstance().submit(new MoreAppClickLogTask(this, app.getAppId(), 1));
        EventUtil.MoreApps.popup(getApplicationContext(), app.getAppName());
        if (TextUtils.isEmpty(mGAMoreAppParams))
        {
            RCAppUtils.startApplication(this, app.getPackageName());
        }
        else
        {
            RCAppUtils.startApplication(this, app.getPackageName(),
            		mGAMoreAppParams);
        }
    }
}
