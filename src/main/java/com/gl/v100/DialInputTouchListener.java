/*
 * Consumes every touch on the dial input and turns only finger-up into performClick, so the
 * field's own touch handling, soft keyboard included, never runs.
 */
package com.gl.v100;

import android.view.MotionEvent;
import android.view.View;

import com.zalrara.base.fragment.KcDialFragment;

/** 触摸拨号输入框：不弹系统输入法，抬起时按点击处理 */
public class DialInputTouchListener implements View.OnTouchListener {
	public DialInputTouchListener(KcDialFragment fragment) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			v.performClick();
		}
		return true;
	}
}
