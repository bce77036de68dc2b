/*
 * Click handler shared by the intro screen's buttons: it may start the main screen, and it always
 * closes the intro afterwards.
 */
package com.zalrara.netphone;

import android.content.Intent;
import android.view.View;

import com.fourcall.R;

/** 介绍页：“跳过”与体验按钮进入主界面；教程模式下按钮只关闭介绍页 */
public class SlideClickListener implements View.OnClickListener {
    private final SlideActivity activity;

    public SlideClickListener(SlideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only kc_btn in course mode skips starting the main screen.
        if (!(activity.isCourse && v.getId() == R.id.kc_btn)) {
            activity.startActivity(new Intent(activity, KcMainActivity.class));
        }
        activity.finish();
    }
}
