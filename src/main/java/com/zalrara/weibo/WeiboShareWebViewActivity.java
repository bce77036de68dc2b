/*
 * Shows a web page inside the app under its title bar. onCreate takes the title and address from
 * the string-array extra and keeps link navigation inside the WebView. The chrome client drives
 * the progress bar. The page is then posted, loaded, or replaced by a toast when there is no
 * address. The nav button and the back key share goBack, which walks the WebView history before
 * closing.
 */
package com.zalrara.weibo;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fourcall.R;
import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.application.KcApplication;

/**
 * 网页界面：extra "AboutBusiness" 为 {标题, 标记, 地址}，显示标题并打开地址（有 extra "postData" 时以 POST 提交它）；
 * 返回键先在网页内后退，再关闭。
 */
public class WeiboShareWebViewActivity extends KcBaseActivity {
	private WebView webView;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_weibo_webview);
		initTitleNavBar();
		showLeftNavaBtn(R.drawable.kc_back);
		String[] about = getIntent().getStringArrayExtra("AboutBusiness");
		String title = about != null && about.length > 0 ? about[0] : "";
		// A missing or too-short array gives an empty title and no address, so only the toast
		// shows.
		String url = about != null && about.length > 2 ? about[2] : null;
		mTitleTextView.setText(title);
		progressBar = (ProgressBar) findViewById(R.id.weibo_progress);
		webView = (WebView) findViewById(R.id.weibo_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String u) {
				// Loading here and returning true keeps every link in this view instead of handing
				// it to another app.
				view.loadUrl(u);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int p) {
				progressBar.setProgress(p);
				progressBar.setVisibility(p < 100 ? View.VISIBLE : View.GONE);
			}
		});
		if (url == null || url.length() == 0) {
			mToast.show("暂无内容", Toast.LENGTH_SHORT);
		} else if (getIntent().hasExtra("postData")) {
			// getBytes() encodes the body with the platform default charset.
			webView.postUrl(url, getIntent().getStringExtra("postData").getBytes());
		} else {
			webView.loadUrl(url);
		}
		KcApplication.getInstance().addActivity(this);
	}

	@Override
	protected void HandleLeftNavBtn() {
		goBack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
