/*
 * Chrome client for the help WebView that copies loading progress into the activity's progress bar
 * and the page title into its title view.
 */
package com.gl.v100;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.elrivik.freemoney.activity.KcFreeMoneyHelpActivity;

/** 免费赚钱帮助页：进度条和页面标题 */
public class HelpWebChromeClient extends WebChromeClient {
	private final KcFreeMoneyHelpActivity activity;

	public HelpWebChromeClient(KcFreeMoneyHelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
		// The bar is hidden at 100 and shown for any lower value, so progress of 40 keeps it
		// visible.
		activity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		KcFreeMoneyHelpActivity.getTitleTextView(activity).setText(title);
	}
}
