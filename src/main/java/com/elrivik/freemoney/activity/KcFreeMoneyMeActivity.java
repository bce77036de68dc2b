/*
 * Shows the user's free-money "me" page in a WebView, loaded with GET from the host URL in
 * preferences plus "/me.html", with brand id and user id in the query. The handler, WebViewClient
 * and WebChromeClient are built with this activity; getHandler and getTitleTextView give them its
 * private handler and title view. The back key and the left nav button step back through web
 * history, the right nav button opens the help page, and onCreate must set meUrl and call
 * initViews before setupWebView.
 */
package com.elrivik.freemoney.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fourcall.R;
import com.gl.v100.MeHandler;
import com.gl.v100.MeWebViewClient;
import com.gl.v100.MeWebChromeClient;
import com.gl.v100.CallHelper;
import com.gl.v100.AppConfig;
import com.gl.v100.PrefUtils;
import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.application.KcApplication;

public class KcFreeMoneyMeActivity extends KcBaseActivity implements
		View.OnClickListener {

	public ProgressBar progressBar;
	private WebView webView;
	private Context context;
	private ConnectivityManager connectivityManager;
	private NetworkInfo networkInfo;
	private String meUrl;
	private String userId;
	private final char separator = 1002;

	/**
	 * Built during instance initialization, before onCreate has set context or any view.
	 */
	private Handler handler = new MeHandler(this);
	private WebViewClient webViewClient = new MeWebViewClient(
			this);
	private WebChromeClient webChromeClient = new MeWebChromeClient(
			this);

	public static Handler getHandler(KcFreeMoneyMeActivity activity) {
		return activity.handler;
	}

	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		webView = (WebView) findViewById(R.id.myWebView);
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Snapshot read by setupWebView only when CallHelper reports a network, so initViews must
		// run first.
		networkInfo = connectivityManager.getActiveNetworkInfo();
	}

	public static TextView getTitleTextView(KcFreeMoneyMeActivity activity) {
		return activity.mTitleTextView;
	}

	private void setupWebView() {
		WebSettings webSettings = webView.getSettings();
		// enabling Dom Storage API
		webSettings.setDomStorageEnabled(true);
		// enabling Application Caches API
		// webSettings.setAppCacheEnabled(true);
		// webSettings.setAppCacheMaxSize(5 * 1024 * 1024);
		// webSettings.setAppCachePath(getApplicationContext()
		//		.getDir("cache", 0).getPath());
		webSettings.setAllowFileAccess(true);
		// 根据网络状态设置缓存模式
		if (CallHelper.isNetworkAvailable(this)) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				// Connected: always fetch from the network. Offline: serve only cached pages.
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			} else {
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			}
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
		webSettings.setJavaScriptEnabled(true);
		// 外边距消失
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 是否用本地的数据缓存
		webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath(getApplicationContext().getDir(
				"database", Context.MODE_PRIVATE).getPath());
		webView.requestFocus();
		webView.setWebChromeClient(webChromeClient);
		// Logs the full URL, query included.
		Log.i("chen", meUrl);
		// The page is requested before the WebViewClient is set.
		webView.loadUrl(meUrl);
		webView.setWebViewClient(webViewClient);
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Consuming the key stops the base class's default back handling.
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void handleBack() {
		// Steps back inside the web view; finishes only when there is no earlier page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void HandleLeftNavBtn() {
		handleBack();
	}

	@Override
	protected void HandleRightNavBtn() {
		// Opens the help page on top of this one; its back handling returns here.
		Intent intent = new Intent(context,
				KcFreeMoneyHelpActivity.class);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_freemoney_layout);
		context = this;
		userId = PrefUtils.getString(context, "PREFS_ID_OF_KC");
		// Gives host + "/me.html?bid=<brand>&uid=<id>", with values joined unencoded.
		meUrl = PrefUtils.getString(context, "jkey_freemoney_hosturl") + "/me.html"
				+ "?bid=" + AppConfig.brandId + "&uid=" + userId;
		initTitleNavBar();
		showLeftNavaBtn(R.drawable.kc_back);
		// Both nav buttons are shown before the page loads; the right one leads to
		// HandleRightNavBtn.
		showRightNavaBtn(R.drawable.kc_freemoney_help);
		initViews();
		setupWebView();
		KcApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {

	}
}
