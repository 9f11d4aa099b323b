/*
 * Shows the stored list of promoted apps, with entries whose packages are already installed moved
 * to the end. onCreate sets up the views and image options, then getAppList reads the database on
 * a new thread and posts the result to handler. handler runs on the main thread and either builds
 * the adapter or shows a failure toast. Tapping a row records an event, submits a click-log task
 * to the shared pool and launches that app's package.
 */
package com.nordetix.apps.applist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.apps.R;
import com.nordetix.apps.RCAppsKeeper;
import com.nordetix.apps.bean.AndroidApp;
import com.nordetix.apps.db.DatabaseHelper;
import com.nordetix.apps.tasks.MoreAppClickLogTask;
import com.nordetix.apps.umeng.EventUtil;
import com.nordetix.moreapp.util.RCAppUtils;
import com.nordetix.picflow.sticker.text.ThreadPoolHelper;
import com.nordetix.picflow.sticker.text.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public final class RCAppListActivity extends Activity {
	
	public static final int MSG_WHAT_REQUEST_SUCCESS = 0x01;
	public static final int MSG_WHAT_REQUEST_FAIL = 0x02;
	
	private ListView mPullRefreshListView;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private AppListAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.com_nordetix_sdk_activity_ptr_list);
		RCAppsKeeper.setNewAppSaw(getApplicationContext());
		
		mPullRefreshListView = (ListView) findViewById(R.id.pull_refresh_list);
		findViewById(R.id.iv_main_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Loading, empty-URI and failure placeholders are all transparent, so a row shows no icon
		// until its image arrives. RGB_565 uses two bytes per pixel and has no alpha.
		options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageForEmptyUri(android.R.color.transparent)
			.showImageOnFail(android.R.color.transparent)
			.showImageOnLoading(android.R.color.transparent)
			.build();
		getAppList();
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows exist only after handler has set adapter, so adapter is non-null when a row
				// is tapped.
				AndroidApp app = adapter.getItem(position);
				EventUtil.More.popup(getApplicationContext(), app.getAppName());
				ThreadPoolHelper.getInstance().submit(new MoreAppClickLogTask(RCAppListActivity.this, app.getAppId(),1));
				RCAppUtils.startApplication(RCAppListActivity.this, app.getPackageName());
			}
		});
	}

	/**
	 * Runs on a new thread so the database and package queries stay off the UI thread. Any
	 * exception becomes MSG_WHAT_REQUEST_FAIL.
	 */
	private void getAppList(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					List<AndroidApp> apps = DatabaseHelper.getDatabase(RCAppListActivity.this).getApps();
					List<AndroidApp> installedApps = new ArrayList<AndroidApp>();
					if(apps.size() > 0) {
						for(AndroidApp app : apps) {
							if(SystemUtil.isPackageInstalled(RCAppListActivity.this, app.getPackageName())) 
								installedApps.add(app);
						}
						
						// Move already installed apps to the end of the list
						if(installedApps.size() > 0) {
							// Keeps the relative order: with [A, B, C] and only B installed,
							// removeAll leaves [A, C] and addAll gives [A, C, B]. Both lists hold
							// the same instances, so the removal matches them.
							apps.removeAll(installedApps);
							apps.addAll(installedApps);
						}
					}
					Message msg = new Message();
					msg.obj = apps;
					msg.what = MSG_WHAT_REQUEST_SUCCESS;
					handler.sendMessage(msg);
				} catch(Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_WHAT_REQUEST_FAIL);
				}
			}
		}).start();
	}
	
	/**
	 * Created together with the activity on the main thread, so handleMessage runs there and may
	 * touch views. An empty list is treated like a failure and shows the same toast.
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_WHAT_REQUEST_SUCCESS:
				List<AndroidApp> apps = (List<AndroidApp>) msg.obj;
				if(apps != null && apps.size() > 0) {
					adapter = new AppListAdapter(imageLoader, apps, RCAppListActivity.this, options);
					mPullRefreshListView.setAdapter(adapter);
				} else {
					Toast.makeText(getApplicationContext(), R.string.applist_loaded_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_WHAT_REQUEST_FAIL:
				Toast.makeText(getApplicationContext(), R.string.applist_loaded_failed, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
