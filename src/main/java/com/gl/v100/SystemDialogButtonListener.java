/*
 * Holds the system message's redirect type and targets. On a click, it passes them, together with
 * the fragment's current system dialog, to KcDialFragment.handleAdDialogClickOf.
 */
package com.gl.v100;

import android.app.Dialog;
import android.view.View;

import com.zalrara.base.fragment.KcDialFragment;

/** 系统消息对话框的按钮：type "in" 在应用内打开 url，"out" 用浏览器打开，其他只关闭 */
public class SystemDialogButtonListener implements View.OnClickListener {
	private final KcDialFragment fragment;
	private final String type;
	private final String url;
	private final String other;

	public SystemDialogButtonListener(KcDialFragment fragment, String type, String url, String other) {
		this.fragment = fragment;
		// A null type is passed on as an empty string.
		this.type = type == null ? "" : type;
		this.url = url;
		this.other = other;
	}

	@Override
	public void onClick(View v) {
		Dialog dialog = KcDialFragment.getSystemDialog(fragment);
		// If no system dialog is held at click time, the click does nothing.
		if (dialog != null) {
			KcDialFragment.handleAdDialogClickOf(fragment, type, other, url, dialog);
		}
	}
}
