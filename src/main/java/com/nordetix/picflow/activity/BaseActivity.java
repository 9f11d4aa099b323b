/*
 * A base activity that ties an optional AdmobLayout to the lifecycle (pause, resume, destroy),
 * reports pause and resume to Umeng and opens and closes a Flurry session on start and stop.
 * Subclasses call initAdmob after setContentView. Until then admobLayout is null and the lifecycle
 * hooks skip it.
 */
package com.nordetix.picflow.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.flurry.android.FlurryAgent;
import com.nordetix.picflow.R;
import com.nordetix.picflow.ad.AdmobLayout;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
	public AdmobLayout admobLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void initAdmob() {
		try {
			// If the layout has no R.id.admob view, the field stays null; a wrong view type
			// throws, and the exception is printed.
			admobLayout = (AdmobLayout) findViewById(R.id.admob);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (admobLayout != null) {
			admobLayout.destroy();	
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (admobLayout != null) {
			admobLayout.pause();
		}
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (admobLayout != null) {
			admobLayout.resum();
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
