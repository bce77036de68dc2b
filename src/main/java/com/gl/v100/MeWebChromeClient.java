/*
 * Drives the progress bar and title text of KcFreeMoneyMeActivity's WebView; unlike the home page,
 * it saves no titles.
 */
package com.gl.v100;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.elrivik.freemoney.activity.KcFreeMoneyMeActivity;

/** 免费赚钱“我的”页：进度条和页面标题 */
public class MeWebChromeClient extends WebChromeClient {
	private final KcFreeMoneyMeActivity activity;

	public MeWebChromeClient(KcFreeMoneyMeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
		// Visible while loading is below 100, hidden at 100.
		activity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		KcFreeMoneyMeActivity.getTitleTextView(activity).setText(title);
	}
}
