/*
 * Receiver for the dial fragment. The call-log action starts a new CallLogLoadTask, and every
 * other action is treated as a request to place a number in the dial input.
 */
package com.gl.v100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrara.base.fragment.KcDialFragment;

/**
 * com.fourcall.dial.call：把 extra "callNumber" 放进拨号输入并显示呼叫按钮；
 * com.fourcall.show.calllog：通话记录有变化，重新读取并刷新列表。
 */
public class DialCallReceiver extends BroadcastReceiver {
	private final KcDialFragment fragment;

	public DialCallReceiver(KcDialFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.fourcall.show.calllog".equals(intent.getAction())) {
			new CallLogLoadTask(fragment).execute();
			return;
		}
		String number = intent.getStringExtra("callNumber");
		// An empty number is ignored, and nothing happens if the dial input view does not exist
		// yet.
		if (!CallHelper.isEmpty(number) && KcDialFragment.dialInput != null) {
			KcDialFragment.dialInput.setText(number.trim());
			// The cursor moves to the end so that later key presses append. A broadcast then asks
			// for the call button to be shown.
			KcDialFragment.dialInput.setSelection(KcDialFragment.dialInput.getText().length());
			context.sendBroadcast(new Intent("action_open_call_btn"));
		}
	}
}
