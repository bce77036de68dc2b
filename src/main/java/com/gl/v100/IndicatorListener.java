/*
 * Tab listener that shows the chosen fragment and records the index on the activity and in
 * AppState.currentIndicator.
 */
package com.gl.v100;

import android.view.View;

import com.zalrara.base.fragment.FragmentIndicator;
import com.zalrara.netphone.KcMainActivity;

/** 底部页签切换：显示对应页签；离开拨号页时收起呼叫栏 */
public class IndicatorListener implements FragmentIndicator.OnIndicateListener {
    private final KcMainActivity activity;

    public IndicatorListener(KcMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIndicate(View v, int which) {
        activity.showFragment(which);
        activity.indicator = which;
        AppState.currentIndicator = which;
        // The bottom bar is hidden for every tab except index 0.
        if (which != 0) activity.hideBottomBar();
    }
}
