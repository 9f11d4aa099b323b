/*
 * Supplies a new Fragment for a tab index when a pager asks for one.
 */
package com.nordetix.picflow.sticker.text;

import android.support.v4.app.Fragment;

public interface TabFragmentActivityInterface
{
	public Fragment  newInstanceFragment(int i);

}
