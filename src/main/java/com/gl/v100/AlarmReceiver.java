/*
 * Heartbeat alarm handler: it starts the core service with the heartbeat action extra, so the
 * service does the sending and not this receiver.
 */
package com.gl.v100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrara.base.service.KcCoreService;

/** Heartbeat alarm: asks the service to send a TCP heartbeat. */
public class AlarmReceiver extends BroadcastReceiver {
	private final KcCoreService service;

	public AlarmReceiver(KcCoreService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(service, KcCoreService.class).putExtra("action", KcCoreService.KC_ACTION_TCP_HEARTBEAR);
		service.startService(i);
	}
}
