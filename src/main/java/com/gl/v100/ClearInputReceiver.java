/*
 * Turns any received broadcast into message 103 on the dial fragment's handler; the action is not
 * checked, so the receiver's registration decides what triggers it.
 */
package com.gl.v100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrara.base.fragment.KcDialFragment;

/** RECEIVER_SET_EDITTECT_NULL：清空拨号输入 (消息 103) */
public class ClearInputReceiver extends BroadcastReceiver {
	private final KcDialFragment fragment;

	public ClearInputReceiver(KcDialFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Nothing is sent while the handler is null.
		if (fragment.handler != null) {
			fragment.handler.sendEmptyMessage(103);
		}
	}
}
