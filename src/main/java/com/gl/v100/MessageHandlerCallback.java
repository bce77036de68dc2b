package com.gl.v100;

import com.zalrara.base.fragment.KcContactsListFragment;

/** 联系人页第二个 Handler (提示条计时) 的回调, 消息同样交给 fragment.handleMessage. */
public class MessageHandlerCallback extends MainHandlerCallback {
    /**
     * Same view check as MainHandlerCallback: messages after the view is destroyed are dropped.
     */
    public MessageHandlerCallback(KcContactsListFragment fragment) {
        super(fragment);
    }
}
