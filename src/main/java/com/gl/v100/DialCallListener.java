/*
 * Dialog button listener that opens the system dialer with the service number filled in, leaving
 * the call to the user.
 */
package com.gl.v100;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zalrara.base.activity.setting.KcAboutActivity;

/** 关于页：用手机拨号盘拨打客服热线 */
public class DialCallListener implements DialogInterface.OnClickListener {
	private final KcAboutActivity activity;
	private final String phone;

	public DialCallListener(KcAboutActivity activity, String phone) {
		this.activity = activity;
		this.phone = phone;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A null or empty number falls back to AppConfig.servicePhone, the same rule
		// DialBackListener uses.
		String number = phone == null || phone.length() == 0 ? AppConfig.servicePhone : phone;
		// ACTION_DIAL only fills in the tel: URI and does not start the call.
		KcAboutActivity.getActivity(activity).startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}
}
