/*
 * Makes the input keyboard visible as soon as its slide-in animation starts, so the slide is seen;
 * the end and repeat callbacks do nothing.
 */
package com.gl.v100;

import android.view.View;
import android.view.animation.Animation;

import com.zalrara.base.fragment.KcDialFragment;

/** 键盘滑入开始时显示键盘 */
public class KeyboardShowAnimListener implements Animation.AnimationListener {
	private final KcDialFragment fragment;

	public KeyboardShowAnimListener(KcDialFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		KcDialFragment.getInputKeyboard(fragment).setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
