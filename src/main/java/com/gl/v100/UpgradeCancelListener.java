/*
 * Handles the cancel answer on an upgrade prompt. It closes the dialog, then decides whether the
 * upgrade is mandatory. A mandatory upgrade exits the whole app. Otherwise, when the prompt was
 * shown from the dial page, that fragment goes on to its new-user check.
 */
package com.gl.v100;

import android.content.Context;
import android.content.DialogInterface;

import com.zalrara.base.application.KcApplication;
import com.zalrara.base.fragment.KcDialFragment;

/**
 * 升级提示的取消：强制升级 (mandatory 为 "force"，为空时读存储的 JKey_UpgradeMandatory) 时退出应用；
 * 拨号页上随后继续新用户/系统消息的检查。
 */
public class UpgradeCancelListener implements DialogInterface.OnClickListener {
	private final Context context;
	private final KcDialFragment fragment;
	private final String mandatory;

	public UpgradeCancelListener(Context context) {
		this.context = context;
		this.fragment = null;
		this.mandatory = null;
	}

	public UpgradeCancelListener(KcDialFragment fragment, String mandatory) {
		this.context = fragment.activity;
		this.fragment = fragment;
		this.mandatory = mandatory;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog != null) {
			dialog.dismiss();
		}
		// A mandatory value given to the constructor wins. The context-only constructor leaves it
		// null, so that path always reads the stored JKey_UpgradeMandatory.
		String m = mandatory != null ? mandatory : PrefUtils.getString(context, "JKey_UpgradeMandatory");
		if ("force".equals(m)) {
			// Only the exact string "force" triggers the exit. Any other value, including null,
			// falls through to the fragment branch.
			KcApplication.getInstance().exitApp();
		} else if (fragment != null) {
			KcDialFragment.checkNewPeopleOf(fragment);
		}
	}
}
