/*
 * Click handler for the call bar's main call button: it passes an empty type, so the main screen
 * uses the saved dial setting or the manual choice dialog.
 */
package com.gl.v100;

import android.view.View;

import com.zalrara.netphone.KcMainActivity;

/** 底部呼叫栏：按设置的方式拨打（callType 同 userDialValue："" 按设置，"1" 直拨，"3" 回拨） */
public class CallButtonClickListener implements View.OnClickListener {
    private final KcMainActivity activity;

    public CallButtonClickListener(KcMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        KcMainActivity.startCall(activity, "");
    }
}
