/*
 * Drives the progress bar and title of KcFreeMoneyActivity's WebView, and records each page's
 * title by its URL.
 */
package com.gl.v100;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.elrivik.freemoney.activity.KcFreeMoneyActivity;

/** 免费赚钱首页：进度条和页面标题（标题按地址存入 titleMap，返回时恢复） */
public class MainWebChromeClient extends WebChromeClient {
	private final KcFreeMoneyActivity activity;

	public MainWebChromeClient(KcFreeMoneyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
		// The bar stays visible below 100 and hides when loading reaches 100.
		activity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		KcFreeMoneyActivity.getTitleTextView(activity).setText(title);
		// Keyed by the URL the view shows when the title arrives; MainWebViewClient.onPageFinished
		// reads it back to restore the title.
		KcFreeMoneyActivity.getTitleMap(activity).put(view.getUrl(), title);
	}
}
