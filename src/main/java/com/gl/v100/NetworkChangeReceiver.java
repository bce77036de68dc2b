/*
 * Stores the current network type in AppState on each network broadcast and asks the dial fragment
 * to refresh its network hint with message 104.
 */
package com.gl.v100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrara.base.common.KcNetWorkTools;
import com.zalrara.base.fragment.KcDialFragment;

/** 网络变化 (action_net_change / action_no_network)：记下网络类型，拨号页显示网络提示 (消息 104) */
public class NetworkChangeReceiver extends BroadcastReceiver {
	private final KcDialFragment fragment;

	public NetworkChangeReceiver(KcDialFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The no-network action stores 0 without a query; any other action asks KcNetWorkTools for
		// the type.
		AppState.networkType = "action_no_network".equals(intent.getAction()) ? 0 : KcNetWorkTools.getSelfNetworkType(context);
		if (fragment.handler != null) {
			// Removing a pending 104 first folds a burst of broadcasts into one queued refresh.
			fragment.handler.removeMessages(104);
			fragment.handler.sendEmptyMessage(104);
		}
	}
}
