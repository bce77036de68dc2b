/*
 * Handler on the main looper for KcFreeMoneyActivity: it hides or shows the right navigation
 * button with the help icon, or opens the share dialog.
 */
package com.gl.v100;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elrivik.freemoney.activity.KcFreeMoneyActivity;
import com.fourcall.R;

/** 免费赚钱首页的消息：右上角按钮显示/隐藏，打开分享对话框 */
public class MainHandler extends Handler {
	/**
	 * MainWebViewClient sends SHOW_HELP or HIDE_HELP after each page; route sends MSG_SHARE with
	 * the share text in obj.
	 */
	public static final int MSG_HIDE_HELP = 0, MSG_SHOW_HELP = 1, MSG_SHARE = 2;
	private final KcFreeMoneyActivity activity;

	public MainHandler(KcFreeMoneyActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_HIDE_HELP:
			KcFreeMoneyActivity.hideRightNavButton(activity);
			break;
		case MSG_SHOW_HELP:
			KcFreeMoneyActivity.showRightNavButton(activity, R.drawable.kc_freemoney_help);
			break;
		case MSG_SHARE:
			// obj must be the share String; any other type makes the cast throw.
			MainWebViewClient.openShare(activity, (String) msg.obj);
			break;
		}
	}
}
