/*
 * Debounces provider changes: each change cancels the pending message 0 and schedules it again, so
 * it is delivered 500 ms after the last change.
 */
package com.gl.v100;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/** 系统通讯录变了: 半秒内的多次变化合成一次, 给服务的 handler 发消息 0. */
public class ContactObserver extends ContentObserver {
    private final Handler handler;

    public ContactObserver(Context context, Handler handler) {
        // The same handler also dispatches onChange, on its own thread.
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 500);
    }
}
