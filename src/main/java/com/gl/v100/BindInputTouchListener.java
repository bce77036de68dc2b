/*
 * Touch handler for the three input fields of the bind screen. On finger-up it picks the matching
 * input mode, focuses the field with the cursor at the end and hides the system soft keyboard, so
 * input comes from the page's own keypad.
 */
package com.gl.v100;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zalrara.base.activity.login.KcBindPhoneActivity;

/**
 * 点中绑定页的输入框：让页面数字键盘输入到这个框，不弹系统软键盘。
 */
public class BindInputTouchListener implements View.OnTouchListener {
	private final KcBindPhoneActivity activity;

	public BindInputTouchListener(KcBindPhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event returns true and is consumed, including ACTION_DOWN, so the field's own
		// touch handling never runs; that is why focus and cursor are set by hand below.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		if (v == KcBindPhoneActivity.getPhoneEdit(activity)) {
			activity.switchInputMode(1);
		} else if (v == KcBindPhoneActivity.getVerifyEdit(activity)) {
			activity.switchInputMode(2);
		} else if (v == KcBindPhoneActivity.getPhoneNoEdit(activity)) {
			activity.switchInputMode(3);
		}
		// This cast assumes the listener is attached only to EditText views; a touched view that
		// is none of the three still gets focus here without a mode switch.
		EditText edit = (EditText) v;
		edit.requestFocus();
		edit.setSelection(edit.getText().length());
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		return true;
	}
}
