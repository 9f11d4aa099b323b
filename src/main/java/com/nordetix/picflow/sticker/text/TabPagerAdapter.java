/*
 * Feeds a ViewPager from a list of FragmentInfo entries. The list gives the page count and titles,
 * and a TabFragmentActivityInterface builds each page's fragment.
 */
package com.nordetix.picflow.sticker.text;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nordetix.picflow.bean.FragmentInfo;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter{

	/**
	 * Starts empty, so getCount is 0 and getItem is not asked for a page before setData supplies
	 * data.
	 */
	private ArrayList<FragmentInfo> fragmentInfos = new ArrayList<FragmentInfo>();
	private TabFragmentActivityInterface tabInterface;

	public TabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setData(ArrayList<FragmentInfo> fragmentInfos,
			TabFragmentActivityInterface tabInterface) {
		// A null list is ignored and the previous list and interface are kept, even if a new
		// interface was passed.
		if (fragmentInfos != null) {
			this.fragmentInfos = fragmentInfos;
			this.tabInterface = tabInterface;
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return fragmentInfos.get(position).title;
	}

	@Override
	public Fragment getItem(int position) {
		return tabInterface.newInstanceFragment(position);
	}

	@Override
	public int getCount() {
		return fragmentInfos.size();
	}

}
