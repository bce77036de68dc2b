/*
 * When its animation ends while the dial keyboard is hidden, makes the keyboard toggle icon
 * visible and starts the fragment's fade-out animation on it.
 */
package com.gl.v100;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.zalrara.base.fragment.KcDialFragment;

/** 打开键盘图标出现后慢慢变淡 */
public class KeyboardClickAnimListener implements Animation.AnimationListener {
	private final KcDialFragment fragment;

	public KeyboardClickAnimListener(KcDialFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		ImageView icon = KcDialFragment.getKeyboardToggleIcon(fragment);
		// Checked at the end because the keyboard may have been shown while the animation ran;
		// then the icon is left untouched.
		if (!KcDialFragment.isKeyboardShown()) {
			icon.setVisibility(View.VISIBLE);
			icon.startAnimation(KcDialFragment.getFadeOutAnimation(fragment));
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
