package com.gl.v100;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elrivik.freemoney.activity.KcFreeMoneyMeActivity;

/** 免费赚钱“我的”页的消息：打开分享对话框 */
public class MeHandler extends Handler {
	private final KcFreeMoneyMeActivity activity;

	public MeHandler(KcFreeMoneyMeActivity activity) {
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
