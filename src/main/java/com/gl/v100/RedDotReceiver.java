package com.gl.v100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrara.base.fragment.KcMyselfFragment;

/** action_my_show_red: extra "show" (default true) -> message 200 shows the invite red dot, else 201 hides it. */
public class RedDotReceiver extends BroadcastReceiver {
	private final KcMyselfFragment fragment;

	public RedDotReceiver(KcMyselfFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra counts as show. If the handler is not set yet, the broadcast is dropped.
		if (fragment.messageHandler != null)
			fragment.messageHandler.sendEmptyMessage(intent.getBooleanExtra("show", true) ? 200 : 201);
	}
}
