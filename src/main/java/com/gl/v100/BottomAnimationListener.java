/*
 * Animation callback that hides the main screen's call bar when its slide-out animation ends.
 */
package com.gl.v100;

import android.view.View;
import android.view.animation.Animation;

import com.zalrara.netphone.KcMainActivity;

/** 呼叫栏滑出结束后隐藏 */
public class BottomAnimationListener implements Animation.AnimationListener {
    private final KcMainActivity activity;

    public BottomAnimationListener(KcMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The visibility flag is read at the end and not the start, so if the bar was shown again
        // during the animation it stays visible.
        if (!KcMainActivity.bottomVisible) KcMainActivity.getBottomLayout(activity).setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
