/*
 * Runs when the keyboard's slide-out animation ends: hides the input keyboard and shows the icon
 * that opens it again.
 */
package com.gl.v100;

import android.view.View;
import android.view.animation.Animation;

import com.zalrara.base.fragment.KcDialFragment;

/** 键盘滑出结束：隐藏键盘，显示打开键盘的图标 */
public class KeyboardHideAnimListener implements Animation.AnimationListener {
	private final KcDialFragment fragment;

	public KeyboardHideAnimListener(KcDialFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// If the keyboard was shown again during the slide-out, neither view is changed, so a
		// quick reopen is not undone.
		if (!KcDialFragment.isKeyboardShown()) {
			KcDialFragment.getInputKeyboard(fragment).setVisibility(View.GONE);
			KcDialFragment.getKeyboardToggleIcon(fragment).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
