/*
 * On the bind-success broadcast, hides the new-user views on the dial fragment and then refreshes
 * its reward countdown. Both steps use static KcDialFragment helpers that take the fragment.
 */
package com.gl.v100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrara.base.fragment.KcDialFragment;

/** 绑定手机成功 (com.fourcall.regsendmoeny)：收起新手条，开始注册奖励倒计时 */
public class RegSendMoneyReceiver extends BroadcastReceiver {
	private final KcDialFragment fragment;

	public RegSendMoneyReceiver(KcDialFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		KcDialFragment.setNewPeopleViewsOf(fragment, false);
		KcDialFragment.refreshCountdownOf(fragment);
	}
}
