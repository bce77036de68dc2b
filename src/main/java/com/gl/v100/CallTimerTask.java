/*
 * Timer task that advances the activity's call duration, splits it into hour, minute and second,
 * and then sends message 50 so the handler redraws.
 */
package com.gl.v100;

import com.gl.softphone.IncallActivity;

import java.util.TimerTask;

/** 通话计时: 每秒 callduration 加一, 并发送 50 刷新时长 */
public class CallTimerTask extends TimerTask {
    private final IncallActivity activity;
    private boolean first = true;

    public CallTimerTask(IncallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // 立即执行的第一次只刷新显示, 之后每秒计一秒
        if (!first) {
            activity.callduration++;
        }
        first = false;
        int d = activity.callduration;
        // For example, 3725 seconds gives hour 1, minute 2 (125 / 60) and second 5.
        activity.hour = d / 3600;
        activity.minute = d % 3600 / 60;
        activity.second = d % 60;
        activity.mBaseHandler.sendEmptyMessage(50);
    }
}
