/*
 * On the registration-success broadcast, asks KcCoreService to run its login-success action, then
 * sends a heartbeat.
 */
package com.gl.v100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrara.base.service.KcCoreService;

/** com.kc.succeed_register: runs the login-success tasks and the TCP login. */
public class RegisterSucceedReceiver extends BroadcastReceiver {
	private final KcCoreService service;

	public RegisterSucceedReceiver(KcCoreService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.startService(new Intent(service, KcCoreService.class).putExtra("action", KcCoreService.KC_ACTION_LOGIN_SUCC));
		// The heartbeat runs on a new thread, so onReceive returns without waiting for it.
		new Thread() {
			public void run() {
				service.sendHeartbeat();
			}
		}.start();
	}
}
