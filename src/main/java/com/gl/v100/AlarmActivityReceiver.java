package com.gl.v100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrara.base.service.KcCoreService;
import com.zalrara.base.tcp.KcTcpConnection;

/** Link-check alarm: no packet read for two heartbeat periods (or no link) means log in again. */
public class AlarmActivityReceiver extends BroadcastReceiver {
	private final KcCoreService service;

	public AlarmActivityReceiver(KcCoreService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The link is stale when no packet has been read for more than two heartbeat periods.
		boolean stale = System.currentTimeMillis() - KcTcpConnection.READTCPPACKAGETIME > 2 * LoginManager.HEARTBEAT_MS;
		if (!LoginManager.isConnected() || stale) {
			// A heartbeat does network work, so it runs off the receiver's main thread.
			new Thread() {
				public void run() {
					service.sendHeartbeat();
				}
			}.start();
		}
	}
}
