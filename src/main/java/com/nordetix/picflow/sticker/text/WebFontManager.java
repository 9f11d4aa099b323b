/*
 * Singleton font catalog manager that uses the base class's request throttling and acts as its own
 * callback. request either starts a fetch or at once hands listeners the current list through
 * reqFontCancel. success rebuilds mList from the response, leaving out fonts already stored
 * locally, and notifies each listener; fail notifies them too. Methods that touch the listener set
 * or mList are synchronized on the instance, so callbacks from the worker thread and calls from
 * the UI do not interleave.
 */
package com.nordetix.picflow.sticker.text;

import com.nordetix.picflow.bean.FontBean;
import com.nordetix.picflow.bean.FontList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class WebFontManager extends WatermarkGalleryManager implements
		WatermarkGalleryManager.RequestCallback<NewFontRes> {
	private static WebFontManager mFontManager;
	/**
	 * A HashSet, so registering the same listener twice still gives one notification per event.
	 */
	private HashSet<ReqFontInterface> mFontInterfaces = new HashSet<ReqFontInterface>();
	private ArrayList<FontBean> mList = new ArrayList<FontBean>();

	private WebFontManager() {
		super();
	}

	public synchronized void addFontInterface(ReqFontInterface fontInterface) {
		mFontInterfaces.add(fontInterface);
	}

	public synchronized void removeFontInterface(ReqFontInterface fontInterface) {
		mFontInterfaces.remove(fontInterface);
	}

	public static WebFontManager instance() {
		if (mFontManager == null) {
			mFontManager = new WebFontManager();
		}
		return mFontManager;
	}

	public synchronized void request() {
		if (isSendRequest()) {
			request(REQUEST_FONT, this, null);
		} else {
			for (ReqFontInterface mInterface : mFontInterfaces) {
				// Each listener gets its own copy, so its changes do not alter mList.
				mInterface.reqFontCancel((ArrayList<FontBean>) mList.clone());
			}
		}
	}

	@Override
	public synchronized void success(NewFontRes fontRes, BaseInterface baseInterface) {
		mRequestStatus = RequestStatus.SUCCESS;
		// Cleared before parsing so the list reflects only this response.
		mList.clear();
		resolveResult(fontRes);
		for (ReqFontInterface mInterface : mFontInterfaces) {
			mInterface.reqFontSuccess((ArrayList<FontBean>) mList.clone());
		}
	}

	private void resolveResult(NewFontRes res) {
		ArrayList<FontBean> arrayList = LocalFontManager.instance()
				.getCustomFontBean(true);
		List<NewFontRes.NewFont> fonts = res.getFonts();
		int maxId = 0;
		for (NewFontRes.NewFont font : fonts) {
			FontBean fontBean = new FontBean();
			fontBean.setFontBean(font);
			// Example: fonts with ids 3, 7 and 5 leave maxId at 7, which is passed to
			// FontUpdateManager.
			if (fontBean.getId() > maxId) {
				maxId = fontBean.getId();
			}
			// Fonts found in the local custom list (compared with FontBean.equals) are left out,
			// so mList holds only fonts not yet stored locally.
			if (!arrayList.contains(fontBean)) {
				mList.add(fontBean);
			}
		}
		FontUpdateManager.getInstance().setMaxShownFontId(maxId);
		FontList list = FontCacheManager.getInstance().getFontList();
		// A cached list that shows the "new" hint is dropped so the next load builds it again.
		if (list != null && list.isShowNew()) {
			FontCacheManager.getInstance().clearFontList();
		}
	}

	@Override
	public synchronized void fail(BaseInterface baseInterface) {
		mRequestStatus = RequestStatus.FAIL;
		for (ReqFontInterface mInterface : mFontInterfaces) {
			mInterface.reqFontFail();
		}
	}

	public synchronized void removeFont(FontBean fontBean) {
		mList.remove(fontBean);
	}

	public synchronized void addFont(FontBean fontBean) {
		if (!mList.contains(fontBean)) {
			mList.add(fontBean);
		}
	}

}
