/*
 * Shows a full-width pop-up that promotes one AndroidApp. It fills a detail image, an icon, a name
 * and a description from the app given to the constructor, and connects a click area and a close
 * button to one shared listener. Tapping the click area records an analytics event with the app
 * name, opens a store search for the app's package and queues a click-log task on a thread pool.
 * Tapping close dismisses the dialog, and touches outside the dialog do not cancel it.
 */
package com.nordetix.ad.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.ad.R;
import com.nordetix.apps.bean.AndroidApp;
import com.nordetix.apps.tasks.MoreAppClickLogTask;
import com.nordetix.apps.umeng.EventUtil;
import com.nordetix.moreapp.util.BoundDisplayer;
import com.nordetix.moreapp.util.RCAppUtils;
import com.nordetix.picflow.sticker.text.ThreadPoolHelper;

public class RCPopupDialog extends Dialog
{
    /** 横幅广告,icon使用 */
    private DisplayImageOptions mOptionsIcon = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(android.R.color.transparent)
            .showImageOnFail(android.R.color.transparent)
            .showImageForEmptyUri(android.R.color.transparent)
            .cacheOnDisc(true)
            .build();
    
    /** 大图使用 */
    private DisplayImageOptions mOptionsDetail = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(android.R.color.transparent)
            .showImageOnFail(android.R.color.transparent)
            .showImageForEmptyUri(android.R.color.transparent)
            .displayer(new BoundDisplayer())
            .cacheOnDisc(true)
            .build();
    
    /**
     * Set once in the constructor and read by initViews and by the click listener, so it must not
     * be null.
     */
    private AndroidApp mApp;
    
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if (id == R.id.view_click)
            {
                EventUtil.Popup.popup(getContext(),
                        mApp.getAppName());
                RCAppUtils.searchAppInGooglePlay(getContext(),
                        mApp.getPackageName());
                // 记录点击
                ThreadPoolHelper.getInstance().submit(new MoreAppClickLogTask(getContext(), mApp.getAppId(), 3));
            } else if (id == R.id.ib_close){
                dismiss();
            }
        }
    };
    
    public RCPopupDialog(Context context, AndroidApp app)
    {
        super(context, R.style.Theme_Dialog_Custom);
        this.mApp = app;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_nordetix_ad_sdk_dialog_popup);
        // Copies the current window attributes before changing the size, so the other attributes
        // the theme set are kept. The result is a dialog that fills the width and wraps its
        // content in height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        initViews();
        setCanceledOnTouchOutside(false);
    }
    
    private void initViews()
    {
        ImageView ivDetail = (ImageView)findViewById(R.id.iv_detail);
        ImageView ivIcon = (ImageView)findViewById(R.id.iv_icon);
        TextView tvName = (TextView)findViewById(R.id.tv_app_name);
        TextView tvDesc = (TextView)findViewById(R.id.tv_app_desc);
        ImageLoader imageLoader = ImageLoader.getInstance(); 
        imageLoader.displayImage(mApp.getDetailUrl(), ivDetail, mOptionsDetail);
        imageLoader.displayImage(mApp.getIconUrl(), ivIcon, mOptionsIcon);
        tvName.setText(mApp.getAppName());
        tvDesc.setText(mApp.getDesc());
        findViewById(R.id.view_click).setOnClickListener(mOnClickListener);
        findViewById(R.id.ib_close).setOnClickListener(mOnClickListener);
    }
}
