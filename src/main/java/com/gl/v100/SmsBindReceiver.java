/*
 * Turns the bind reply broadcast into messages for the bind activity's handler.
 */
package com.gl.v100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.zalrara.base.activity.login.KcBindPhoneActivity;

import org.json.JSONObject;

/**
 * action.mo_rb：短信绑定/注册发出后服务端的应答。没有结果时显示等待进度（消息 101）；
 * 有结果时结束等待，失败的原因走 31（抖动并提示），成功的提示走 38。
 */
public class SmsBindReceiver extends BroadcastReceiver {
	private final KcBindPhoneActivity activity;

	public SmsBindReceiver(KcBindPhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String msg = intent.getStringExtra("msg");
		// An absent or empty reply means the answer is still pending, so only progress message 101
		// is sent.
		if (msg == null || msg.length() == 0) {
			activity.mBaseHandler.sendEmptyMessage(101);
			return;
		}
		Message m = activity.mBaseHandler.obtainMessage();
		Bundle b = new Bundle();
		try {
			JSONObject jo = new JSONObject(msg);
			// The progress dialog closes only once the reply parses; on a parse failure this step
			// is skipped.
			KcBindPhoneActivity.setDialogCountdown(activity, 1); // 下一秒关闭进度框
			// Only result "0" counts as success; the reason text goes in the message Bundle under
			// "msg" in both cases.
			m.what = "0".equals(jo.optString("result")) ? 38 : 31;
			b.putString("msg", jo.optString("reason"));
		} catch (Exception e) {
			// A reply that is not JSON becomes a failure with a generic server-error text.
			m.what = 31;
			b.putString("msg", "服务器异常，请稍后再试！");
		}
		m.setData(b);
		activity.mBaseHandler.sendMessage(m);
	}
}
