/*
 * Maps three broadcast actions onto the main activity's bottom bar. The open action shows the bar
 * only while indicator is 0, and the close action hides it. The double-button action re-shows the
 * call buttons only while the bar is visible; any other action is ignored.
 */
package com.gl.v100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrara.netphone.KcMainActivity;

/** 拨号页的呼叫栏广播：有号码时显示，清空时收起，手动模式切换时重选单/双按钮 */
public class CallStateReceiver extends BroadcastReceiver {
    private final KcMainActivity activity;

    public CallStateReceiver(KcMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("action_open_call_btn".equals(action)) {
            if (activity.indicator == 0) activity.showBottomBar();
        } else if ("action_close_call_btn".equals(action)) {
            activity.hideBottomBar();
        } else if ("action_is_double_btn".equals(action)) {
            if (KcMainActivity.bottomVisible) activity.showCallButtons();
        }
    }
}
