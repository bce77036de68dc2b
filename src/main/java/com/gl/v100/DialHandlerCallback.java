/*
 * Forwards every message to the dial fragment and returns true, so the Handler's own handleMessage
 * never runs.
 */
package com.gl.v100;

import android.os.Handler;
import android.os.Message;

import com.zalrara.base.fragment.KcDialFragment;

/** 拨号页 handler：消息交给 KcDialFragment.handleMessage */
public class DialHandlerCallback implements Handler.Callback {
	private final KcDialFragment fragment;

	public DialHandlerCallback(KcDialFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean handleMessage(Message msg) {
		fragment.handleMessage(msg);
		return true;
	}
}
