/*
 * Passes each message to the fragment's handleMessage, but only while the fragment has a view.
 */
package com.gl.v100;

import android.os.Handler;
import android.os.Message;

import com.zalrara.base.fragment.KcContactsListFragment;

/** 联系人页的 Handler: 消息交给 fragment.handleMessage. */
public class MainHandlerCallback implements Handler.Callback {
    private final KcContactsListFragment fragment;

    public MainHandlerCallback(KcContactsListFragment fragment) {
        this.fragment = fragment;
    }

    public boolean handleMessage(Message msg) {
        if (fragment.getView() != null) fragment.handleMessage(msg);
        // Returns true even when the message was dropped, so the Handler's own handleMessage never
        // runs.
        return true;
    }
}
