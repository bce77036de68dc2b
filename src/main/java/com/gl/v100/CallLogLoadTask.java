/*
 * Loads the call log on a background thread, then on the main thread sends message 2 to the dial
 * fragment's handler so the list refreshes.
 */
package com.gl.v100;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrara.base.fragment.KcDialFragment;

/** 后台读取通话记录 (CallLogManager.loadCallLog 填 ContactCache.callLogs)，完成后发消息 2 刷新拨号页列表 */
public class CallLogLoadTask extends AsyncTask<Void, Void, Void> {
	private final KcDialFragment fragment;
	private final Context context;

	public CallLogLoadTask(KcDialFragment fragment) {
		this.fragment = fragment;
		// The application context is kept for the background load; fragment.activity must already
		// be set when the task is built.
		this.context = fragment.activity.getApplicationContext();
	}

	@Override
	protected Void doInBackground(Void... params) {
		CallLogManager.getInstance().loadCallLog(context);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// With a null handler no refresh is sent, but the loaded data stays in the cache.
		if (fragment.handler != null) {
			fragment.handler.sendEmptyMessage(2);
		}
	}
}
