/*
 * Reacts to the close-user-guide broadcast by refreshing the dial fragment's new-user views. The
 * views are shown or hidden according to whether registration or binding is still needed.
 */
package com.gl.v100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrara.base.fragment.KcDialFragment;

/** 新手引导关闭 (jkey_close_user_lead)：还需注册/绑定时重新显示新手条 */
public class UserLeadCloseReceiver extends BroadcastReceiver {
	private final KcDialFragment fragment;

	public UserLeadCloseReceiver(KcDialFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent's contents are not read; any broadcast this receiver is registered for
		// triggers the refresh.
		KcDialFragment.setNewPeopleViewsOf(fragment, KcDialFragment.needsRegisterOf(fragment));
	}
}
