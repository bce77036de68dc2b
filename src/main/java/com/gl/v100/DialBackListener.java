/*
 * Dialog button listener that calls the service line through CallHelper under a fixed label, with
 * the activity's context.
 */
package com.gl.v100;

import android.content.DialogInterface;

import com.zalrara.base.activity.setting.KcAboutActivity;

/** 关于页：用本软件拨打客服热线（按设置的拨打方式） */
public class DialBackListener implements DialogInterface.OnClickListener {
	private final KcAboutActivity activity;
	private final String phone;

	public DialBackListener(KcAboutActivity activity, String phone) {
		this.activity = activity;
		this.phone = phone;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A null or empty number falls back to AppConfig.servicePhone.
		String number = phone == null || phone.length() == 0 ? AppConfig.servicePhone : phone;
		CallHelper.callNumber("客服热线", number, "", KcAboutActivity.getActivity(activity), "");
	}
}
