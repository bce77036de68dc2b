/*
 * WebView client for the help page that leaves every link decision to MainWebViewClient.route
 * along with the activity's handler. It shows the progress bar from page start until page finish.
 */
package com.gl.v100;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrivik.freemoney.activity.KcFreeMoneyHelpActivity;

/** 免费赚钱帮助页：链接在本页打开，拦截分享链接，显示进度条 */
public class HelpWebViewClient extends WebViewClient {
	private final KcFreeMoneyHelpActivity activity;

	public HelpWebViewClient(KcFreeMoneyHelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true stops the WebView from loading the URL itself; returning false lets it
		// load in place.
		return MainWebViewClient.route(activity, KcFreeMoneyHelpActivity.getHandler(activity), view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.progressBar.setVisibility(View.GONE);
	}
}
