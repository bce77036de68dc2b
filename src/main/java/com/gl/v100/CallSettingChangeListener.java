/*
 * Stores the dial mode picked in the dialog's radio group under userDialValue and
 * hand_userdialvalue. It then refreshes the dial fragment's mode text and rebroadcasts the
 * single/double button state when the bottom bar is visible. Finally it marks the dialog as no
 * longer shown.
 */
package com.gl.v100;

import android.content.Context;
import android.widget.RadioGroup;

import com.fourcall.R;
import com.zalrara.base.fragment.KcDialFragment;
import com.zalrara.netphone.KcMainActivity;

/** 拨号页呼叫方式对话框：与设置里的呼叫方式同一存储，更新右上角文字和底部单/双按钮 */
public class CallSettingChangeListener implements RadioGroup.OnCheckedChangeListener {
	private final KcDialFragment fragment;

	public CallSettingChangeListener(KcDialFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Context context = fragment.activity;
		// rb_call_back stores "3", rb_call_soft "1" and rb_call_can "2"; each also clears the
		// manual flag, so choosing one of them always turns manual off.
		if (checkedId == R.id.rb_call_back) {
			PrefUtils.putString(context, "userDialValue", "3");
			PrefUtils.putString(context, "hand_userdialvalue", "0");
		} else if (checkedId == R.id.rb_call_soft) {
			PrefUtils.putString(context, "userDialValue", "1");
			PrefUtils.putString(context, "hand_userdialvalue", "0");
		} else if (checkedId == R.id.rb_call_can) {
			PrefUtils.putString(context, "userDialValue", "2");
			PrefUtils.putString(context, "hand_userdialvalue", "0");
		} else if (checkedId == R.id.rb_call_hand) {
			// 手动选择只打开自己的标记，userDialValue 保持原值
			PrefUtils.putString(context, "hand_userdialvalue", "1");
		} else {
			// An unknown id changes nothing, not even the dialog-shown flag.
			return;
		}
		// The flag is read back from preferences rather than derived from checkedId, so the static
		// field matches what was just stored.
		KcDialFragment.handDialEnabled = "1".equals(PrefUtils.getString(context, "hand_userdialvalue", "0"));
		KcDialFragment.updateDialModeTextOf(fragment);
		if (KcMainActivity.bottomVisible) {
			context.sendBroadcast(KcDialFragment.getDoubleBtnIntent(fragment));
		}
		fragment.setSettingDialogShown(false);
	}
}
