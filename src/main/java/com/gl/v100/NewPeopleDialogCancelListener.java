/*
 * When the new-user dialog is cancelled, hands the fragment to
 * KcDialFragment.playNewPeopleAnimationOf, which does all the work.
 */
package com.gl.v100;

import android.content.DialogInterface;

import com.zalrara.base.fragment.KcDialFragment;

/** 新用户对话框关闭：图标飞回新手条，再请求系统消息 */
public class NewPeopleDialogCancelListener implements DialogInterface.OnCancelListener {
	private final KcDialFragment fragment;

	public NewPeopleDialogCancelListener(KcDialFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		KcDialFragment.playNewPeopleAnimationOf(fragment);
	}
}
