/*
 * Sends JSON POST requests to the font service and picks the language code sent with them.
 * sendPost merges fixed client fields with the caller's arguments into one JSON body and returns
 * the response text, or null on any failure; getLanguage maps the device locale onto the supported
 * codes.
 */
package com.nordetix.picflow.sticker.text;

import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UrlUtil {

	private static final String DEFAULT_LANGUAGE = "en";
	/** application id expected by the service */
	private static final int APP_ID = 0;
	private static final String[] SUPPORT_LANGUAGE = { "en", // english
			"zh", // chinese
			"zh_TW", // traditional chinese
			"ja", // japanese
			"ko", // korean
			"ru", // russian
			"th"

	};
	public static String sendPost(String url, Map<Object, Object> args) {
		HttpPost request = new HttpPost(url);
		JSONObject baseParam = new JSONObject();
		try {
			baseParam.put("lang", getLanguage());
			baseParam.put("version", 100);
			baseParam.put("platType", 1);
			baseParam.put("modelType", 0);
			baseParam.put("appId", APP_ID);
			baseParam.put("state", 1);
			baseParam.put("defEn", 1);
			// Caller entries are put after the defaults, so a key such as "lang" in args replaces
			// the default value.
			if (args != null) {
				Set<Object> keySet = args.keySet();
				for (Object o : keySet) {
					baseParam.put(o.toString(), args.get(o));
				}
			}
			HttpEntity entity = null;
			if (baseParam != null) {
				// The body is the JSON text encoded with the platform default charset.
				entity = new ByteArrayEntity(baseParam.toString().getBytes());
				request.setEntity(entity);
			}
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = client.execute(request);
				return EntityUtils.toString(httpResponse.getEntity());
			} finally {
				// Shuts the per-call client down whether the request succeeded or threw, releasing
				// its connections.
				client.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
				return null;
			}
		}
	}
	
	
	/**
	 * Example: de_DE gives "de", which is unsupported, so "en"; ja_JP gives "ja"; any locale with
	 * country HK or TW gives "zh_TW", even en_HK, because the country check runs last.
	 */
	public static String getLanguage() {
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

	private static boolean constainsLanguage(String lang) {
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
