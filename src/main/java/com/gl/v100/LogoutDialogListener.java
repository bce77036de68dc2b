/*
 * Runs when the logout dialog is confirmed. It blanks the stored login and balance keys, closes
 * the push link, broadcasts that the red dot should be hidden, then shows a toast and finishes the
 * account screen.
 */
package com.gl.v100;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.zalrara.base.activity.me.KcAccountActivity;

/** 退出登录: clears the stored login, closes the push link and leaves the account screen. */
public class LogoutDialogListener implements DialogInterface.OnClickListener {
	/**
	 * Each key is overwritten with an empty string rather than removed.
	 */
	private static final String[] KEYS = { "PREFS_ID_OF_KC", "PREFS_PASSWORD_OF_KC", "PREFS_PHONE_NUMBER", "tcpsid",
			"total_balance", "BASICBALANCE", "GIFTBALANCE", "VipValidtime", "ValidityTime", "jkey_invite_number" };
	private final KcAccountActivity account;

	public LogoutDialogListener(KcAccountActivity account) {
		this.account = account;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Activity a = KcAccountActivity.getActivity(account);
		for (String k : KEYS) PrefUtils.putString(a, k, "");
		PrefUtils.putBoolean(a, "IsHadOpenedCallDispaly", false);
		LoginManager.logout();
		dialog.dismiss();
		// Tells this app's receivers to hide the red dot, since the invite count was just cleared.
		a.sendBroadcast(new Intent("action_my_show_red").putExtra("show", false).setPackage(a.getPackageName()));
		Toast.makeText(a, "已退出登录", Toast.LENGTH_SHORT).show();
		a.finish();
	}
}
