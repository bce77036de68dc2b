/*
 * Receiver that turns broadcasts into messages for the contacts fragment: the refresh action
 * becomes what 0, and any other action becomes what 1.
 */
package com.gl.v100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.zalrara.base.fragment.KcContactsListFragment;

/**
 * 联系人页的广播: "com.fourcall.refreshlistaction" 缓存已更新 (消息 0), 另一个表示正在加载 (消息 1).
 */
public class ContactsRefreshReceiver extends BroadcastReceiver {
    private final KcContactsListFragment fragment;

    public ContactsRefreshReceiver(KcContactsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Delivery is skipped while the fragment has no view, so handleMessage never runs without
        // its widgets.
        if (fragment.getView() == null) return;
        fragment.handleMessage(Message.obtain(null, "com.fourcall.refreshlistaction".equals(intent.getAction()) ? 0 : 1));
    }
}
