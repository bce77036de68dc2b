/*
 * A TimerTask that, on each tick, moves to the UI thread and rewrites the in-call notification
 * from the stored intent.
 */
package com.gl.v100;

import android.content.Intent;

import com.fourcall.R;
import com.gl.softphone.IncallActivity;

import java.util.TimerTask;

/** 每秒刷新通话中的通知 (时长与开关状态写入通知的 Intent) */
public class NotificationTimerTask extends TimerTask {
    private final IncallActivity activity;
    private final Intent intent;

    public NotificationTimerTask(IncallActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // A tick queued just before hangup or finish posts nothing, because this check
                // runs on the UI thread when the tick is handled.
                if (!activity.isFinishing() && IncallActivity.callStateTimer != null) { // 挂断 (endCallAndExit) 后计时器已清空, 不再发通知
                    activity.setNoticeIntent(intent, activity.getString(R.string.app_name));
                }
            }
        });
    }
}
