/*
 * Callbacks for a font-list request: failure, success with the fonts, or cancellation with a list.
 */
package com.nordetix.picflow.sticker.text;

import com.nordetix.picflow.bean.FontBean;

import java.util.ArrayList;

public interface ReqFontInterface {
	void reqFontFail();

	void reqFontSuccess(ArrayList<FontBean> fontlist);

	void reqFontCancel(ArrayList<FontBean> fontlist);
}
