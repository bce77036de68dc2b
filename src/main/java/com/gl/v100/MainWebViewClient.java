/*
 * WebViewClient for KcFreeMoneyActivity; its static helpers are shared with the other free-money
 * pages. route sends share links to the page's handler as MSG_SHARE, hands non-web schemes to the
 * system, and loads http and file URLs in the same view. Page callbacks show and hide the progress
 * bar, record each new URL in the activity's history and restore a saved title. They also tell
 * MainHandler whether to show the help button.
 */
package com.gl.v100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrivik.freemoney.activity.KcFreeMoneyActivity;
import com.elrivik.freemoney.activity.KcFreeMoneyShareDialogAct;

import java.net.URLDecoder;
import java.util.ArrayList;

/** 免费赚钱首页：记录访问过的地址（返回用），恢复标题，拦截分享链接 gldx://share?text=... */
public class MainWebViewClient extends WebViewClient {
	private final KcFreeMoneyActivity activity;

	public MainWebViewClient(KcFreeMoneyActivity activity) {
		this.activity = activity;
	}

	/** 分享链接里的文字；不是分享链接时返回 null */
	public static String shareText(String url) {
		// Returns null only when the URL is not a share link.
		if (url == null || !url.startsWith("gldx://share")) return null;
		int i = url.indexOf("text=");
		// A share link without text= still counts as a share, with empty text.
		if (i < 0) return "";
		String text = url.substring(i + 5);
		int end = text.indexOf('&');
		try {
			// If decoding fails, the undecoded text is returned.
			return URLDecoder.decode(end < 0 ? text : text.substring(0, end), "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	/** 打开分享对话框 */
	public static void openShare(Context context, String text) {
		Intent intent = new Intent(context, KcFreeMoneyShareDialogAct.class).putExtra("freeMoney", text);
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 三个免费赚钱页面共用：分享交给 handler，tel:/sms: 等交给系统，网页在本页打开 */
	public static boolean route(Context context, Handler handler, WebView view, String url) {
		String text = shareText(url);
		if (text != null) {
			// The handler's MSG_SHARE case passes the text on to openShare.
			handler.obtainMessage(MainHandler.MSG_SHARE, text).sendToTarget();
		} else if (!url.startsWith("http") && !url.startsWith("file:")) {
			// Any other scheme, such as tel: or sms:, goes to ACTION_VIEW; when no app can handle
			// it, the URL is only logged.
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
				Logger.log("freemoney", "无法打开：" + url);
			}
		} else {
			// http, https and file URLs load in this same WebView.
			view.loadUrl(url);
		}
		// Always true, so the WebView never loads a URL by itself; web pages load only through the
		// loadUrl above.
		return true;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return route(activity, KcFreeMoneyActivity.getHandler(activity), view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.progressBar.setVisibility(View.VISIBLE);
		ArrayList history = KcFreeMoneyActivity.getUrlHistory(activity);
		// History keeps each URL once, in the order it was first visited.
		if (!history.contains(url)) history.add(url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.progressBar.setVisibility(View.GONE);
		// Restores the title recorded for this URL, e.g. when returning to a page seen before.
		Object title = KcFreeMoneyActivity.getTitleMap(activity).get(url);
		if (title != null) KcFreeMoneyActivity.getTitleTextView(activity).setText((CharSequence) title);
		// 首页显示右上角按钮（进入“我的”），其他页面隐藏
		KcFreeMoneyActivity.getHandler(activity).sendEmptyMessage(
				url != null && url.contains("/index.action") ? MainHandler.MSG_SHOW_HELP : MainHandler.MSG_HIDE_HELP);
	}
}
