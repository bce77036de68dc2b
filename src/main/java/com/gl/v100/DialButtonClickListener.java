/*
 * Click listener that always starts the call with type "1", the direct-dial value, instead of the
 * settings-driven empty type.
 */
package com.gl.v100;

import android.view.View;

import com.zalrara.netphone.KcMainActivity;

/** 底部呼叫栏：直拨（callType 同 userDialValue："" 按设置，"1" 直拨，"3" 回拨） */
public class DialButtonClickListener implements View.OnClickListener {
    private final KcMainActivity activity;

    public DialButtonClickListener(KcMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        KcMainActivity.startCall(activity, "1");
    }
}
