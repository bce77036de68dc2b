/*
 * Stores the reply JSON from the "msg" extra through InformationMessages.store, logs the returned
 * count, then broadcasts that the message center can reload.
 */
package com.gl.v100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到 /rnms/msg_list 的回复（com.kc.logic.query_richmsg_list）：保存消息，再通知消息中心
 * （com.fourcall.action_information_ok）。在清单中注册
 */
public class RichMessageReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        int stored = InformationMessages.store(context, intent.getStringExtra("msg"));
        Logger.debug("RichMessageReceiver", "新消息 " + stored);
        context.sendBroadcast(new Intent("com.fourcall.action_information_ok"));
    }
}
