/*
 * Starts a call to the fixed voice test number from the voice detection screen when its button is
 * tapped.
 */
package com.gl.v100;

import android.view.View;

import com.zalrara.base.activity.setting.KcVoiceDetectionActivity;

/** 语音检测：直拨测试号码 8801（不记通话记录、不计费） */
public class VoiceTestClickListener implements View.OnClickListener {
	public static final String TEST_NUMBER = "8801";
	private final KcVoiceDetectionActivity activity;

	public VoiceTestClickListener(KcVoiceDetectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A second tap that arrives too soon after the first is ignored, so one press places at
		// most one test call.
		if (!CallHelper.isFastDoubleClick()) {
			CallHelper.callNumber("语音检测", TEST_NUMBER, "", KcVoiceDetectionActivity.getActivity(activity), "1");
		}
	}
}
