/*
 * Pairs a list of FontBean objects with a showNew flag; the list is stored as passed, not copied,
 * so later changes to it show through getList.
 */
package com.nordetix.picflow.bean;

import java.util.ArrayList;

public class FontList {
	private ArrayList<FontBean> mList;
	private boolean showNew;
	public FontList(ArrayList<FontBean> mList, boolean showNew) {
		super();
		this.mList = mList;
		this.showNew = showNew;
	}
	public ArrayList<FontBean> getList() {
		return mList;
	}
	public void setList(ArrayList<FontBean> mList) {
		this.mList = mList;
	}
	public boolean isShowNew() {
		return showNew;
	}
	public void setShowNew(boolean showNew) {
		this.showNew = showNew;
	}
	
}
