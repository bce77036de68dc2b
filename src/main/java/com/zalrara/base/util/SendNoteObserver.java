/*
 * Counts invite text messages that actually reach the sent box. One instance per app watches the
 * SMS provider. Each change re-counts the sent box and compares it with the count kept from the
 * previous check. Only a rise while sendSendNoteNumber is set adds one to the stored invite count.
 */
package com.zalrara.base.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.gl.v100.PrefUtils;

/**
 * 邀请短信计数: 发邀请前 sendSendNoteNumber 置 1; 短信库变化且已发送箱多了一条时计一次
 * (存 "jkey_invite_sms_count") 并清掉标记.
 */
public class SendNoteObserver extends ContentObserver {
    public static int sendSendNoteNumber = 0;
    private static SendNoteObserver instance;
    private final Context context;
    /**
     * Sent-box size at the previous check; the constructor reads it first.
     */
    private int sentCount;

    private SendNoteObserver(Context context) {
        super(new Handler(Looper.getMainLooper()));
        this.context = context;
        sentCount = sentCount();
    }

    /** 只注册一次 (应用级). */
    public static synchronized void register(Context context) {
        // Later calls return at once while an instance exists. A failed registration clears the
        // instance, so the next call tries again.
        if (instance != null) return;
        instance = new SendNoteObserver(context.getApplicationContext());
        try {
            context.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, instance);
        } catch (Exception e) {
            instance = null;
        }
    }

    private int sentCount() {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Uri.parse("content://sms/sent"), null, null, null, null);
            return c == null ? 0 : c.getCount();
        } catch (Exception e) {
            return 0;
        } finally {
            if (c != null) c.close();
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        int n = sentCount();
        if (sendSendNoteNumber > 0 && n > sentCount) {
            sendSendNoteNumber = 0;
            PrefUtils.putInt(context, "jkey_invite_sms_count", PrefUtils.getInt(context, "jkey_invite_sms_count", 0) + 1);
        }
        // Updated even when nothing is counted, so a deletion lowers the baseline for the next
        // comparison.
        sentCount = n;
    }
}
