/*
 * Reads and updates the locally stored fonts through the database helper. When a font is added or
 * removed, it moves between this local store and WebFontManager. getCustomFontList pairs the
 * stored list with the new-font flag from FontUpdateManager.
 */
package com.nordetix.picflow.sticker.text;

import com.nordetix.picflow.MyApplication;
import com.nordetix.picflow.bean.FontBean;
import com.nordetix.picflow.bean.FontList;
import com.nordetix.picflow.db.DatabaseHelper;

import java.util.ArrayList;

public class LocalFontManager {

	private static LocalFontManager mLocalFontManager;

	private LocalFontManager() {

	}

	public static LocalFontManager instance() {
		if (null == mLocalFontManager) {
			mLocalFontManager = new LocalFontManager();
		}

		return mLocalFontManager;
	}

	public FontList getCustomFontList() {

		ArrayList<FontBean> fontList = DatabaseHelper
				.getInstance(MyApplication.getInstance()).getFontList(0, true);
		// hasNewFont is read at call time, so the flag reflects whatever server id was stored by
		// the last successful check.
		FontList list = new FontList(fontList, FontUpdateManager.getInstance()
				.hasNewFont());

		return list;
	}

	public ArrayList<FontBean> getCustomFontBean(boolean custom) {
		return DatabaseHelper.getInstance(
				MyApplication.getInstance()).getFontList(0, true, custom);
	}

	/**
	 * Takes the font out of WebFontManager before saving it, which mirrors removeFont.
	 */
	public void addFont(FontBean bean) {
		WebFontManager.instance().removeFont(bean);
		DatabaseHelper.getInstance(MyApplication.getInstance()).updateFont(bean);
	}

	/**
	 * remove font
	 */
	public void removeFont(FontBean bean) {
		// The status is set to 1 before both the hand-off and the save, so WebFontManager and the
		// stored row see the same value.
		bean.setStatus(1);
		WebFontManager.instance().addFont(bean);
		DatabaseHelper.getInstance(MyApplication.getInstance()).updateFont(bean);
	}

	public FontBean getFontBeanByName(String myFont) {
		FontBean font = DatabaseHelper.getInstance(MyApplication.getInstance())
				.getFontByName(myFont);

		return font;
	}
}
