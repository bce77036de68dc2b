/*
 * Main-looper handler that reacts only to MainHandler.MSG_SHARE, passing msg.obj as a String to
 * MainWebViewClient.openShare; other messages are dropped.
 */
package com.gl.v100;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elrivik.freemoney.activity.KcFreeMoneyHelpActivity;

/** 免费赚钱帮助页（及"我的"页，见 MeHandler）的消息：打开分享对话框 */
public class HelpHandler extends Handler {
	private final Activity activity;

	public HelpHandler(KcFreeMoneyHelpActivity activity) {
		this((Activity) activity);
	}

	/**
	 * The protected constructor lets subclasses bind any Activity, while the public one accepts
	 * only the help activity.
	 */
	protected HelpHandler(Activity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MainHandler.MSG_SHARE) {
			MainWebViewClient.openShare(activity, (String) msg.obj);
		}
	}
}
