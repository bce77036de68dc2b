/*
 * Opens the share dialog through toggleDialog(true) on a click, but ignores clicks that
 * CallHelper.isFastDoubleClick reports as a quick repeat.
 */
package com.gl.v100;

import android.view.View;

import com.zalrara.base.activity.me.KcInviteActivity;

/** 邀请按钮：打开分享对话框 */
public class InviteButtonListener implements View.OnClickListener {
	private final KcInviteActivity activity;

	public InviteButtonListener(KcInviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!CallHelper.isFastDoubleClick()) {
			activity.toggleDialog(true);
		}
	}
}
