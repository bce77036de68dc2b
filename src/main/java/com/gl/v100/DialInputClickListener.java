/*
 * Click listener for the dial input that reopens the keypad only when it is hidden; a click while
 * it is shown does nothing.
 */
package com.gl.v100;

import android.view.View;

import com.zalrara.base.fragment.KcDialFragment;

/** 点击拨号输入框：键盘收起时重新打开 */
public class DialInputClickListener implements View.OnClickListener {
	private final KcDialFragment fragment;

	public DialInputClickListener(KcDialFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (!KcDialFragment.isKeyboardShown()) {
			KcDialFragment.setKeyboardVisibleOf(fragment, true);
		}
	}
}
