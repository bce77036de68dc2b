/*
 * Shows the free-money help page in a WebView, loaded with GET from the host URL in preferences
 * plus "/help.html", with brand id and user id in the query. The handler, WebViewClient and
 * WebChromeClient are built with this activity; getHandler and getTitleTextView give them its
 * private handler and title view. The back key and the left nav button both step back through web
 * history and finish the activity when none is left. onCreate builds helpUrl and calls initViews
 * before setupWebView, which uses the web view, the network snapshot and helpUrl.
 */
package com.elrivik.freemoney.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fourcall.R;
import com.gl.v100.HelpHandler;
import com.gl.v100.HelpWebViewClient;
import com.gl.v100.HelpWebChromeClient;
import com.gl.v100.AppConfig;
import com.gl.v100.PrefUtils;
import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.application.KcApplication;

public class KcFreeMoneyHelpActivity extends KcBaseActivity implements
		View.OnClickListener {

	public ProgressBar progressBar;
	private WebView webView;
	private Context context;
	private ConnectivityManager connectivityManager;
	private NetworkInfo networkInfo;
	private String helpUrl;
	private String userId;
	private final char separator = 1002;

	/**
	 * Built during instance initialization, before onCreate has set context or any view.
	 */
	private Handler handler = new HelpHandler(this);
	private WebViewClient webViewClient = new HelpWebViewClient(
			this);
	private WebChromeClient webChromeClient = new HelpWebChromeClient(
			this);

	public static Handler getHandler(KcFreeMoneyHelpActivity activity) {
		return activity.handler;
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		webView = (WebView) findViewById(R.id.myWebView);
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Snapshot read by setupWebView only when a network is connected, so initViews must come
		// first.
		networkInfo = connectivityManager.getActiveNetworkInfo();
	}

	/**
	 * True when any network, not just the active one, is CONNECTED; false for a null manager or an
	 * empty or null array.
	 */
	public static boolean isNetworkConnected(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
			if (networkInfo != null) {
				for (int i = 0; i < networkInfo.length; i++) {
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static TextView getTitleTextView(KcFreeMoneyHelpActivity activity) {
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
		// Connected: always fetch from the network. Offline: serve only cached pages.
		if (isNetworkConnected(this)) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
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
		// 是不是用本地的数据缓存
		webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath(getApplicationContext().getDir(
				"database", Context.MODE_PRIVATE).getPath());
		webView.requestFocus();
		webView.setWebChromeClient(webChromeClient);
		// The page is requested before the WebViewClient is set.
		webView.loadUrl(helpUrl);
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
		// Walks back through pages opened inside the web view; only when there are none does the
		// activity close.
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
		// Starts another instance of this same activity on top of the current one.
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
		// The host is read from preferences and the brand id and user id are joined unencoded,
		// giving host + "/help.html?bid=<brand>&uid=<id>".
		helpUrl = PrefUtils.getString(context, "jkey_freemoney_hosturl")
				+ "/help.html" + "?bid=" + AppConfig.brandId + "&uid=" + userId;
		initTitleNavBar();
		// The left nav button is shown with a back icon and routed to HandleLeftNavBtn.
		showLeftNavaBtn(R.drawable.kc_back);
		initViews();
		setupWebView();
		KcApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {

	}
}
