/*
 * Shows the free-money web page in a WebView, sending brand id, user id, encoded password and
 * phone number as a POST body to a host URL read from preferences. The handler, WebViewClient and
 * WebChromeClient are each built with this activity, and static accessors give them the private
 * web view, handler, title view, title map and URL history. This class never adds to the title map
 * or history; it only reads, removes from and clears them while handling back navigation. onCreate
 * must build hostParams and call initViews before loadPage, which reads the web view, the network
 * snapshot and hostParams.
 */
package com.elrivik.freemoney.activity;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fourcall.R;
import com.gl.v100.Logger;
import com.gl.v100.CipherUtils;
import com.gl.v100.CallHelper;
import com.gl.v100.AppConfig;
import com.gl.v100.PrefUtils;
import com.gl.v100.MainHandler;
import com.gl.v100.MainWebViewClient;
import com.gl.v100.MainWebChromeClient;
import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.application.KcApplication;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 免费赚钱
 */
public class KcFreeMoneyActivity extends KcBaseActivity implements
		View.OnClickListener {

	public ProgressBar progressBar;
	private WebView webView;
	private Context context;
	private ConnectivityManager connectivityManager;
	private NetworkInfo networkInfo;
	private String userId;
	private String hostUrl;
	private String hostParams;
	private final char separatorOne = 1002;
	private final char separatorTwo = 404;

	/**
	 * Maps a page URL to its title; handleBack casts each value to CharSequence and shows it in
	 * the title bar.
	 */
	private HashMap titleMap = new HashMap();
	/**
	 * URL strings in visit order; after the current page is removed, the last entry is taken as
	 * the page being returned to.
	 */
	private ArrayList urlHistory = new ArrayList();
	/**
	 * These helpers are built during instance initialization, before onCreate has set context or
	 * any view.
	 */
	private Handler handler = new MainHandler(this);
	private WebViewClient webViewClient = new MainWebViewClient(
			this);
	private WebChromeClient webChromeClient = new MainWebChromeClient(
			this);
	private TextView titleCloseView;

	/**
	 * The fields are private, so these static accessors are how other classes holding an instance
	 * reach them.
	 */
	public static WebView getWebView(KcFreeMoneyActivity activity) {
		return activity.webView;
	}

	public static Handler getHandler(KcFreeMoneyActivity activity) {
		return activity.handler;
	}

	public static TextView getTitleTextView(KcFreeMoneyActivity activity) {
		return activity.mTitleTextView;
	}

	public static HashMap getTitleMap(KcFreeMoneyActivity activity) {
		return activity.titleMap;
	}

	public static ArrayList getUrlHistory(KcFreeMoneyActivity activity) {
		return activity.urlHistory;
	}

	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		webView = (WebView) findViewById(R.id.myWebView);
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// A one-time snapshot; loadPage reads its type only on the connected branch, so initViews
		// must run before loadPage.
		networkInfo = connectivityManager.getActiveNetworkInfo();
		// 返回按钮的单击事件
		LinearLayout btn_nav_left = (LinearLayout) findViewById(R.id.btn_nav_left2);
		// 将按钮显示并选定它的单击事件
		btn_nav_left.setVisibility(View.VISIBLE);
		// Taps on the back button and on the close view both go to onClick, which tells them apart
		// by view id.
		btn_nav_left.setOnClickListener(this);

		titleCloseView = (TextView) findViewById(R.id.title_line_close);
		titleCloseView.setOnClickListener(this);
	}

	public static void showRightNavButton(KcFreeMoneyActivity activity, int drawable) {
		activity.showRightNavaBtn(drawable);
	}

	public static void hideRightNavButton(KcFreeMoneyActivity activity) {
		activity.hideRightNavaBtn();
	}

	// 加载指定的URL
	private void loadPage(String url) {
		WebSettings webSettings = webView.getSettings();
		// enabling Dom Storage API
		webSettings.setDomStorageEnabled(true);
		// enabling Application Caches API
		// webSettings.setAppCacheEnabled(true);
		// webSettings.setAppCacheMaxSize(5 * 1024 * 1024);
		// webSettings.setAppCachePath(getApplicationContext()
		//		.getDir("cache", 0).getPath());
		webSettings.setAllowFileAccess(true);
		// When connected, pages always come from the network; offline, only cached copies are
		// served and nothing is fetched.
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
		// Web databases go under the app's private "database" directory.
		webSettings.setDatabasePath(getApplicationContext().getDir(
				"database", Context.MODE_PRIVATE).getPath());
		webView.requestFocus();
		webView.setWebChromeClient(webChromeClient);
		// The query is stripped before logging, so only the scheme, host and path reach the log.
		Logger.log("sys", "webview url=" + withoutQuery(url));
		// hostParams is turned into bytes with the platform default charset and sent as the
		// request body.
		webView.postUrl(url, hostParams.getBytes());
		// 提供给JavsScript调用的类
		webView.addJavascriptInterface(this, "GLDX");
		webView.setWebViewClient(webViewClient);
	}

	// 写日志时去掉 URL 的参数
	private static String withoutQuery(String url) {
		int queryStart = url == null ? -1 : url.indexOf('?');
		return queryStart < 0 ? url : url.substring(0, queryStart);
	}

	/**
	 * 判断网络是否连接
	 */
	public static boolean isNetworkConnected(Activity activity) {
		// Returns true if any network, not only the active one, is CONNECTED; a null manager, a
		// null array or an empty array gives false.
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

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Returning true consumes the key, so the base class's default back handling never runs;
		// the close view is shown even when handleBack has already finished the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			handleBack();
			titleCloseView.setVisibility(View.VISIBLE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void handleBack() {
		Log.i("kin", withoutQuery(webView.getUrl()));
		// back=out is tested first, so a URL holding both markers leaves the page entirely and
		// clears the title map and history.
		if (webView.getUrl().contains("back=out")) {
			clearHistory();
			finish();
		} else if (webView.getUrl().contains("back=home")) {
			// Finishes and opens a fresh instance of this activity, which reloads the host page
			// with a new history.
			finish();
			Intent intent = new Intent(context, KcFreeMoneyActivity.class);
			startActivity(intent);
		} else {
			// Removes the first equal entry. With history [A, B] and current page B, the list
			// becomes [A] and A's title is shown; if the current URL is absent, the existing last
			// entry's title is used.
			urlHistory.remove(webView.getUrl());
			if (urlHistory.size() >= 1) {
				String lastUrl = (String) urlHistory.get(urlHistory.size() - 1);
				mTitleTextView.setText((CharSequence) titleMap.get(lastUrl));
			}
			if (webView.canGoBack()) {
				titleCloseView.setVisibility(View.VISIBLE);
				webView.goBack();
			} else {
				// With no web history left, the shared state is cleared and the activity closes.
				clearHistory();
				finish();
			}
		}
	}

	private void clearHistory() {
		titleMap.clear();
		urlHistory.clear();
	}

	@Override
	protected void HandleRightNavBtn() {
		// Opens the "me" page only while the right text button is visible.
		if (mBtnNavRightTv.getVisibility() == View.VISIBLE) {
			Intent intent = new Intent(context,
					KcFreeMoneyMeActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_freemoney_layout);
		context = this;
		userId = PrefUtils.getString(context, "PREFS_ID_OF_KC");
		String phone = PrefUtils.getString(context, "PREFS_PHONE_NUMBER");
		String password = PrefUtils.getString(context, "PREFS_PASSWORD_OF_KC");
		// The stored password is encoded with AppConfig.cipherKey before it goes into the request
		// parameters.
		password = CipherUtils.encode(password,
				AppConfig.cipherKey);
		hostUrl = PrefUtils.getString(context, "jkey_freemoney_hosturl")
				+ "/index.action";
		// 参数（含密码）放在 POST 请求体里，不进地址栏、历史和服务器日志
		hostParams = "bid=" + AppConfig.brandId + "&uid="
				+ userId + "&userpwd=" + password + "&phone=" + phone;
		// The title bar must exist before the page loads, because the helpers reach the title view
		// through getTitleTextView.
		initTitleNavBar();
		initViews();
		loadPage(hostUrl);
		KcApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		// Taps arriving in quick succession are dropped.
		if (CallHelper.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_nav_left2://左上角的返回的处理
			handleBack();
			break;
			
		case R.id.title_line_close://关闭按钮的处理
			finish();
			break;
		}
	}
}
