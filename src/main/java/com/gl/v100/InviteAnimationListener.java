/*
 * Starts KcInviteActivity's reward animation when the animation it is attached to ends; the start
 * and repeat callbacks do nothing.
 */
package com.gl.v100;

import android.view.animation.Animation;

import com.zalrara.base.activity.me.KcInviteActivity;

/** 最后一个邀请数字的动画结束后，滑出奖励图标 */
public class InviteAnimationListener implements Animation.AnimationListener {
	private final KcInviteActivity activity;

	public InviteAnimationListener(KcInviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		KcInviteActivity.startRewardAnimation(activity);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
