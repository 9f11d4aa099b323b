/*
 * Activity without a title bar that holds a web view and a back button that finishes it.
 */
package com.nordetix.apps.html;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordetix.apps.R;
import com.nordetix.apps.RCAppsKeeper;
import com.nordetix.apps.bean.MoreAppHtml;

/**
 * The more-apps page: the stored page when one was kept, else the page on the server.
 */
public class MoreApplicationsHtmlActivity extends Activity {
	private static final String MORE_APPS_URL = "http://api.example/pbweb/moreapps/moreApps.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, otherwise the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.com_nordetix_sdk_more_apps_html);
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.wb_moreapp);
		// A plain WebViewClient makes links open inside this web view instead of being handed to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		MoreAppHtml html = RCAppsKeeper.getHtml(this);
		// A kept page with a null address reaches loadUrl as it is; the fixed address is used only
		// when getHtml itself returns null.
		webView.loadUrl(html != null ? html.getDownloadUrl() : MORE_APPS_URL);
	}
}
