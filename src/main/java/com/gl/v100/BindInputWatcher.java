/*
 * Text watcher for the bind screen, with one instance per input field chosen by the id passed in.
 * After each edit it checks the trimmed text and enables or styles that screen's buttons. A
 * complete phone number also moves input to the code field, and a valid four-digit code is stored
 * on the activity. Only afterTextChanged does any work.
 */
package com.gl.v100;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.fourcall.R;
import com.zalrara.base.activity.login.KcBindPhoneActivity;

/**
 * 绑定页输入监听（按输入框 id）：手机号输满 11 位可验证并转到验证码输入；4 位验证码即为验证码；
 * 修改号码框输满 11 位才能提交。
 */
public class BindInputWatcher implements TextWatcher {
	private final KcBindPhoneActivity activity;
	private final int inputId;

	public BindInputWatcher(KcBindPhoneActivity activity, int inputId) {
		this.activity = activity;
		this.inputId = inputId;
	}

	/** 11 位、1 开头的手机号 */
	public static boolean isCompleteNumber(String s) {
		// Spaces are removed before the check, so "138 0000 0000" counts as complete. Other
		// separators, or a leading +86, do not.
		return s != null && s.replace(" ", "").matches("1\\d{10}");
	}

	/** 4 位数字验证码 */
	public static boolean isCode(String s) {
		// No trimming here; afterTextChanged passes already-trimmed text.
		return s != null && s.matches("\\d{4}");
	}

	@Override
	public void afterTextChanged(Editable e) {
		String text = e.toString().trim();
		if (inputId == R.id.msg_bind_phoneNumber) {
			Button verify = KcBindPhoneActivity.getVerifyButton(activity);
			boolean ok = isCompleteNumber(text);
			// The button keeps its current label; only the enabled state and colour follow the
			// check, so a partial number disables verification again.
			CallHelper.setButtonState(verify, ok, verify.getText().toString(), KcBindPhoneActivity.getContext(activity));
			if (ok) {
				// Once the number is complete, focus moves on to the code field with no further
				// tap.
				activity.switchInputMode(2);
				KcBindPhoneActivity.getVerifyEdit(activity).requestFocus();
			}
		} else if (inputId == R.id.kc_msg_hint_textView) {
			// Any text that is not exactly four digits clears the stored code to null, so a code
			// that was edited after being valid is not kept.
			KcBindPhoneActivity.setVerifyCode(activity, isCode(text) ? text : null);
			// Only a valid code enables the button here; an invalid code does not disable it
			// again.
			if (isCode(text)) {
				Button verify = KcBindPhoneActivity.getVerifyButton(activity);
				CallHelper.setButtonState(verify, true, verify.getText().toString(), KcBindPhoneActivity.getContext(activity));
			}
		} else if (inputId == R.id.msg_bind_phoneNumber_no) {
			boolean ok = isCompleteNumber(text);
			// Enabled state, background and text colour all follow the same check, so the submit
			// area looks disabled whenever it cannot be used.
			KcBindPhoneActivity.getEditNoLayout(activity).setEnabled(ok);
			KcBindPhoneActivity.getEditNoLayout(activity).setBackgroundResource(ok ? R.drawable.kc_msg_bind_button : R.drawable.contact_keyword_search_gray);
			KcBindPhoneActivity.getEditNoText(activity).setTextColor(ok ? Color.WHITE : Color.GRAY);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
