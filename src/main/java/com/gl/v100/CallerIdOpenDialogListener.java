package com.gl.v100;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.zalrara.base.activity.me.KcBalanceActivity;
import com.zalrara.base.activity.me.KcCallerIdentificationActivity;

/** The service refused to open caller ID (result -1, balance too low): "确定" shows the balance screen. */
public class CallerIdOpenDialogListener implements DialogInterface.OnClickListener {
	private final KcCallerIdentificationActivity screen;

	public CallerIdOpenDialogListener(KcCallerIdentificationActivity screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is closed before the balance screen opens.
		dialog.dismiss();
		// The screen starts from the activity returned by getActivity, not from the dialog's
		// context.
		Activity a = KcCallerIdentificationActivity.getActivity(screen);
		a.startActivity(new Intent(a, KcBalanceActivity.class));
	}
}
