/*
 * The home screen. onCreate sets the layout and starts app data. When the network is up, it starts
 * an automatic update check and a font request. From the second launch onward it shows a popup ad,
 * and it counts launches for a rating dialog. Three buttons open the image picker, an Instagram
 * profile and an app list. Menu items open more-apps pages, the store listing, a feedback e-mail
 * and a share chooser. onStop cancels a running update check. onDestroy clears the image memory
 * cache and releases the ad. A back press needs a second press within 2 seconds to end the
 * process.
 */
package com.nordetix.picflow.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nordetix.ad.RCAd;
import com.nordetix.ad.bean.AdSize;
import com.nordetix.apps.AndroidApplicationsActivity;
import com.nordetix.apps.applist.RCAppListActivity;
import com.nordetix.apps.html.MoreApplicationsHtmlActivity;
import com.nordetix.apps.update.CheckUpdateTask;
import com.nordetix.apps.update.UpdateCheckMode;
import com.nordetix.moreapp.util.RCAppUtils;
import com.nordetix.picflow.MyApplication;
import com.nordetix.picflow.R;
import com.nordetix.picflow.constants.Constants;
import com.nordetix.picflow.imagespick.LocalImagesPickActivity;
import com.nordetix.picflow.util.AppDataInitManager;
import com.nordetix.picflow.util.DialogUtil;
import com.nordetix.picflow.util.EventUtil;
import com.nordetix.picflow.sticker.text.FontUpdateManager;
import com.nordetix.picflow.util.SharedPreferencesUtil;
import com.nordetix.picflow.util.Utils;

import java.util.Locale;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = MainActivity.class.getSimpleName();
	private long firstTime;
	private ImageView playView;
	private RCAd rcAd;
	private CheckUpdateTask mCheckUpdateTask;
	/**
	 * The first call ever stores the flag and returns false, and every later call returns true, so
	 * no ad shows on the very first launch. Calling it always writes the preference.
	 */
	public  boolean isShowRcAd(Context context) {
		boolean isShowRcAd = SharedPreferencesUtil.getBoolean(context,
				"prefs", "first_start", false);
		if (!isShowRcAd) {
			SharedPreferencesUtil.setBoolean(context, "prefs", "first_start", true);
			return false;
		} else {
			return true;
		}
	}

	
	private AlertDialog evaluationDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_new);
		AppDataInitManager.getInstance().init(getApplicationContext());
		if (Utils.isNetWorkAvailable(this)) {
			mCheckUpdateTask = new CheckUpdateTask(this, UpdateCheckMode.AUTO);
			mCheckUpdateTask.execute();
			FontUpdateManager.getInstance().startRequest();
		}
		try {
			if (isShowRcAd(this)) {
				rcAd = new RCAd(this, AdSize.CUSTOM_POPUP);
				rcAd.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Constants.setDefaultMAXPHOTO(this);
		initView();
		// The launch counter is incremented and committed, and the re-read sees the new value. The
		// dialog shows when type is below 2 and the count is above 3 and even, so on launches 4,
		// 6, 8 and so on. For example, a stored 3 becomes 4 and the dialog shows, while 5 does not
		// show it.
		SharedPreferences sharedPreferences=getSharedPreferences("EvaluationInfo", Context.MODE_PRIVATE);
		int type=sharedPreferences.getInt("type", 0);
		int time=sharedPreferences.getInt("time", 0);
		SharedPreferences.Editor editor=sharedPreferences.edit();
		editor.putInt("time", time+1);
		editor.commit();
		time=sharedPreferences.getInt("time", 0);
		if (type<2&&time>3&&time%2==0) {
			if (evaluationDialog==null) {
				evaluationDialog=DialogUtil.evaluationDialog(this);
				evaluationDialog.show();
			}else {
				if (!evaluationDialog.isShowing()) {
					evaluationDialog.show();
				}
			}
		}
	}
	private void initView() {
		initAdmob();
		// The action bar is styled only on API 11 and later; older versions skip this.
		if(Build.VERSION.SDK_INT >= 11) {
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayUseLogoEnabled(true);
			getActionBar().setLogo(R.drawable.title_icon);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.title_color));
		}
		findViewById(R.id.start).setOnClickListener(this);
		findViewById(R.id.inspiration).setOnClickListener(this);
		findViewById(R.id.moreContainer).setOnClickListener(this);
		playView=(ImageView) findViewById(R.id.playView);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int selectedId = item.getItemId();
		// The update and mark items both open this package's store listing and differ only in the
		// event they log.
		if (selectedId == R.id.action_overflow) {
			Intent moreIntent = new Intent(MainActivity.this,
					MoreApplicationsHtmlActivity.class);
			startActivity(moreIntent);
			EventUtil.Home.home_moreapps(this);
		} else if (selectedId== R.id.update) {
			RCAppUtils.searchAppInGooglePlay(this, getPackageName());
			EventUtil.Setting.setting_update(this);
		} else if (selectedId == R.id.mark) {
			RCAppUtils.searchAppInGooglePlay(this, getPackageName());
			EventUtil.Setting.setting_rate(this);
		} else if (selectedId == R.id.feedback) {
			//发送邮件  
			Uri uri = Uri.parse("mailto:support@mail.example");  
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);  
			String subject = "PicFlow Feedback";
			intent.putExtra(Intent.EXTRA_SUBJECT,subject);  
			
			// The body is versionName:MODEL followed by the SDK level with no separator, then
			// :width*height:language:code. For example: 1.0:ABC19:1080*1920:language:en.
			Display display = getWindowManager().getDefaultDisplay();
			int dw = display.getWidth();
			int dh = display.getHeight();
			String msg = String.valueOf(getVersionCode())+":"+Build.MODEL+Build.VERSION.SDK_INT+":"+dw+"*"+dh+":language:"+getLocaleLanguage();
			intent.putExtra(Intent.EXTRA_TEXT,msg);  
			startActivity(Intent.createChooser(intent,getString(R.string.app_name)  ));  
			EventUtil.Setting.setting_feedback(this);
		} else if (selectedId == R.id.share) {
			String sMsg = getString(R.string.download);
			Intent intent_share = new Intent(Intent.ACTION_SEND);
			intent_share.setType("text/plain");
			intent_share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent_share.putExtra(Intent.EXTRA_SUBJECT,
							getString(R.string.share_string));
			intent_share.putExtra(Intent.EXTRA_TEXT, sMsg);
			intent_share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// setFlags replaces all flags, so only FLAG_ACTIVITY_NEW_TASK remains on this intent.
			// The result arrives with request code 20.
			final int Share = 20;
			startActivityForResult(Intent.createChooser(intent_share, getTitle()), Share);
			EventUtil.Setting.setting_share(this);
		}
		// Every item, handled or not, still goes to the superclass, and its result is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// The overflow item carries a custom action view. Its more_app button opens
		// AndroidApplicationsActivity, not the HTML page that onOptionsItemSelected opens for this
		// item.
		RelativeLayout more_app_container = (RelativeLayout)menu.findItem(R.id.action_overflow).getActionView(); 
		ImageButton ib_more_app = (ImageButton) more_app_container.findViewById(R.id.more_app);
		ib_more_app.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, AndroidApplicationsActivity.class);
				startActivity(intent);
			}
		});
		return true;
	}

	private String getLocaleLanguage() {
		Locale locale=getResources().getConfiguration().locale;
		return locale.getLanguage();
	}
	
	/**
	 * It returns the versionName string, or an empty string if the package info cannot be found.
	 */
	private String getVersionCode(){
		PackageManager  pm = this.getPackageManager();
		PackageInfo pi;
		String version="";
		try {
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return version;
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		// Each branch starts its screen, logs an event and then sets its own transition animation.
		// The picker intent uses setType("normal") as its mode.
		if (id ==R.id.start ) {
			Intent intent = new Intent(MainActivity.this, LocalImagesPickActivity.class);
			intent.setType("normal");
			startActivity(intent);
			EventUtil.Home.home_start(this);
			overridePendingTransition(R.anim.main_activity_in, R.anim.main_activity_out);
		} else if (id == R.id.inspiration) {
			RCAppUtils.startInstagramUserProfile(this, "example_user");			
			EventUtil.Home.home_instagram(this);
			overridePendingTransition(R.anim.main_inspiration_in, R.anim.main_inspiration_out);
		} else if (id == R.id.moreContainer) {
			Intent moreIntent = new Intent(MainActivity.this, RCAppListActivity.class);		
			startActivity(moreIntent);
			EventUtil.Home.home_more(this);
			overridePendingTransition(R.anim.main_more_in, R.anim.main_more_out);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a task still RUNNING is cancelled and dropped; a pending or finished task is left
		// as it is.
		if (mCheckUpdateTask != null) {
			if (mCheckUpdateTask.getStatus() == AsyncTask.Status.RUNNING) {
				mCheckUpdateTask.cancel(true);
				mCheckUpdateTask = null;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.imageLoader.clearMemoryCache();
		if (rcAd != null) {
			rcAd.release();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			// firstTime starts at 0, so the first press always shows the toast. A second press
			// within 2000 ms ends the process. For example, presses at t and t+1500 exit, while
			// t+2500 shows the toast again and restarts the window.
			if (secondTime - firstTime > 2000) {
				Toast.makeText(this, R.string.exit_toast_string,
						Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
				return true;
			} else {
				System.exit(0);
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
