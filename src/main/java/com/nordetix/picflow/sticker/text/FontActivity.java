/*
 * Shows one pager tab titled from resources, whose page is always a FontUnDownloadFragment.
 * addFragment keeps a fragment in the one slot that onBackPressed later reads, and
 * addFontAlreadyDown marks the result as RESULT_OK for whoever started this activity. A back press
 * with downloads still running cancels them instead of leaving.
 */
package com.nordetix.picflow.sticker.text;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.nordetix.picflow.R;
import com.nordetix.picflow.bean.FontBean;
import com.nordetix.picflow.bean.FragmentInfo;

import java.util.ArrayList;

/**
 * The font store: the fonts the server offers that are not downloaded yet. Once a font is
 * downloaded the store answers RESULT_OK, so the font picker reloads.
 */
public class FontActivity extends FragmentActivity implements TabFragmentActivityInterface {
	/**
	 * Holds one fragment; only index 0 is valid, and any other index given to addFragment throws.
	 */
	private final Fragment[] mFragments = new Fragment[1];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_font);
		ArrayList<FragmentInfo> tabs = new ArrayList<FragmentInfo>();
		tabs.add(new FragmentInfo(0, getString(R.string.font_store_title)));
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
		adapter.setData(tabs, this);
		((ViewPager) findViewById(R.id.font_pager)).setAdapter(adapter);
	}

	@Override
	public Fragment newInstanceFragment(int i) {
		return new FontUnDownloadFragment();
	}

	public void addFragment(int index, Fragment fragment) {
		mFragments[index] = fragment;
	}

	public void addFontAlreadyDown(FontBean bean) {
		// Only the result code is set; it stays set until the activity finishes.
		setResult(RESULT_OK);
	}

	@Override
	public void onBackPressed() {
		// The slot is null until a fragment is stored; then back leaves at once. Otherwise the
		// activity is left only when no download is running.
		FontUnDownloadFragment store = (FontUnDownloadFragment) mFragments[0];
		if (store != null && store.hasDownTask()) {
			store.cancelAllDownTask();
		} else {
			super.onBackPressed();
		}
	}
}
