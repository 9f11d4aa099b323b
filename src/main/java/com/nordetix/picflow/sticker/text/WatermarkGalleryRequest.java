/*
 * Singleton that fetches the remote font catalog and turns it into a NewFontRes for a callback.
 * getFontJson posts to the font service through UrlUtil and parses the reply. requestFont checks
 * the status and reads each font entry; it calls fail on a missing reply, a non-success status or
 * any parsing error, and success otherwise. It runs synchronously, so WatermarkGalleryManager
 * calls it from a worker thread.
 */
package com.nordetix.picflow.sticker.text;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WatermarkGalleryRequest {
	private static final String DEFAULT_LANGUAGE = "en";
	/**
	 * Status code the service returns on success; any other value is treated as failure.
	 */
	private static final int STATUS_SUCCESS = 10000;
	private static WatermarkGalleryRequest mGalleryRequest;
	private static final String[] SUPPORT_LANGUAGE = { "en", // english
			"zh", // chinese
			"zh_TW", // traditional chinese
			"ja", // japanese
			"ko", // korean
			"ru" // russian
	};
	private static final String FONT = "http://store.example/NoCropWeb/external/getFonts.do";
	private WatermarkGalleryRequest() {
	}

	public static WatermarkGalleryRequest instance() {
		if (mGalleryRequest == null) {
			mGalleryRequest = new WatermarkGalleryRequest();
		}
		return mGalleryRequest;
	}

	public void requestFont(WatermarkGalleryManager.RequestCallback<NewFontRes> requestCallback) {
		try {
			JSONObject fontJson = getFontJson();
			// Covers both a failed POST and an empty body, since getFontJson returns null in each
			// case.
			if (fontJson == null) {
				requestCallback.fail(null);
			} else {
				NewFontRes newFontRes = new NewFontRes();
				if (fontJson != null) {
					newFontRes.status = fontJson.getInt("status");
					if (newFontRes.status != STATUS_SUCCESS) {
						requestCallback.fail(null);
						return;
					}
					newFontRes.message = fontJson.getString("message");
					JSONArray array = fontJson.getJSONArray("fonts");
					ArrayList<NewFontRes.NewFont> fonts = new ArrayList<NewFontRes.NewFont>();
					// Each entry must have fontId, downloadUrl, name, previewUrl, md5, size and
					// version. A missing or mistyped key throws a JSONException, which the catch
					// turns into one fail call with no partial result.
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						NewFontRes.NewFont font = newFontRes.new NewFont();
						font.fontId = item.getInt("fontId");
						font.downloadUrl = item.getString("downloadUrl");
						font.name = item.getString("name");
						font.previewUrl = item.getString("previewUrl");
						font.md5 = item.getString("md5");
						// lang is the only optional field and stays unset when absent.
						if (item.has("lang")) {
							font.lang = item.getString("lang");
						}
						font.size = item.getInt("size");
						font.version = item.getInt("version");
						fonts.add(font);
					}
					newFontRes.fonts = fonts;
				}
				final int resStatus = newFontRes.getStatus();
				if (STATUS_SUCCESS == resStatus) {
						requestCallback.success(newFontRes, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			requestCallback.fail(null);
		}
	}

	public JSONObject getFontJson() {
		JSONObject object = null;
		try {
			String response = UrlUtil.sendPost("http://fonts.example/multiplatresweb/external/getFontsV1.do", null);
			// An empty or null response gives null rather than a parse exception; malformed JSON
			// is caught below and also gives null.
			object = TextUtils.isEmpty(response) ? null : new JSONObject(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Same mapping as UrlUtil.getLanguage, but its list has no "th", so a Thai locale resolves to
	 * "en" here.
	 */
	private String getLanguage() {
		String language = Locale.getDefault().getLanguage().toString();
		if (TextUtils.isEmpty(language)) {
			language = DEFAULT_LANGUAGE;
		}
		boolean contain = constainsLanguage(language);
		if (!contain) {
			language = DEFAULT_LANGUAGE;
		}
		String country = Locale.getDefault().getCountry();
		if ("HK".equals(country) || "TW".equals(country)) {
			language = "zh_TW";
		}
		return language;
	}
	private boolean constainsLanguage(String lang) {
		boolean z = false;
		for (String str : SUPPORT_LANGUAGE) {
			if (str.equals(lang)) {
				z = true;
				break;
			}
		}
		return z;
	}

}
