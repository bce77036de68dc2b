/*
 * WebViewClient for KcFreeMoneyMeActivity: links go through MainWebViewClient.route with this
 * page's handler, and the progress bar shows from page start to page finish. Unlike the home page,
 * it keeps no URL history or titles.
 */
package com.gl.v100;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrivik.freemoney.activity.KcFreeMoneyMeActivity;

/** 免费赚钱“我的”页：链接在本页打开，拦截分享链接，显示进度条 */
public class MeWebViewClient extends WebViewClient {
	private final KcFreeMoneyMeActivity activity;

	public MeWebViewClient(KcFreeMoneyMeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Share links go to this activity's handler, other schemes to the system, and web URLs
		// load in this view; it always returns true.
		return MainWebViewClient.route(activity, KcFreeMoneyMeActivity.getHandler(activity), view, url);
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
