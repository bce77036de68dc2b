/*
 * Handles the confirm answer on an upgrade prompt by closing the dialog and starting an upgrade
 * download with a progress dialog.
 */
package com.gl.v100;

import android.content.Context;
import android.content.DialogInterface;

import com.zalrara.base.fragment.KcDialFragment;

/** 升级提示的确定：下载 url (为空时用存储的 JKey_UpgradeUrl) 并安装；拨号页和设置页共用 */
public class UpgradeConfirmListener implements DialogInterface.OnClickListener {
	private final Context context;
	private final String url;

	public UpgradeConfirmListener(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public UpgradeConfirmListener(KcDialFragment fragment, String url) {
		this(fragment.activity, url);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog != null) {
			dialog.dismiss();
		}
		// The stored JKey_UpgradeUrl is read only when url is null. An empty url is passed on as
		// is, and startUpgrade then shows its no-upgrade toast. No result handler is given.
		new UpgradeManager(context).startUpgrade(url != null ? url : PrefUtils.getString(context, "JKey_UpgradeUrl"), true, null);
	}
}
