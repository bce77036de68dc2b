/*
 * Makes a long press on the 0 key send a plus keycode to the dial fragment.
 */
package com.gl.v100;

import android.view.KeyEvent;
import android.view.View;

import com.zalrara.base.fragment.KcDialFragment;

/** 长按 0 输入 "+" */
public class ZeroLongClickListener implements View.OnLongClickListener {
	private final KcDialFragment fragment;

	public ZeroLongClickListener(KcDialFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onLongClick(View v) {
		KcDialFragment.pressKeyOf(fragment, KeyEvent.KEYCODE_PLUS);
		// Returning true consumes the long press, so the normal click for 0 does not also fire and
		// add a digit.
		return true;
	}
}
