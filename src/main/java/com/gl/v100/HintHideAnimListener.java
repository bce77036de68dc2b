package com.gl.v100;

import android.view.View;
import android.view.animation.Animation;

import com.gl.softphone.IncallActivity;

/** 拨号盘上的"隐藏"按钮收起拨号盘: 动画结束后隐藏 */
public class HintHideAnimListener implements Animation.AnimationListener {
    private final IncallActivity activity;

    public HintHideAnimListener(IncallActivity activity) {
        this.activity = activity;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        activity.kc_callphone_keyboard_layout.clearAnimation();
        activity.kc_callphone_keyboard_layout.setVisibility(View.GONE);
    }
}
