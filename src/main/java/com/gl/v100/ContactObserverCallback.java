/*
 * Handler callback that, for any message it receives, has the core service save the contact count
 * and always reports the message as handled.
 */
package com.gl.v100;

import android.os.Handler;
import android.os.Message;

import com.zalrara.base.service.KcCoreService;

/** 通讯录变化的消息: 服务记下联系人数并重新加载缓存, 加载完的广播刷新联系人页. */
public class ContactObserverCallback implements Handler.Callback {
    private final KcCoreService service;

    public ContactObserverCallback(KcCoreService service) {
        this.service = service;
    }

    public boolean handleMessage(Message msg) {
        service.saveContactNum();
        return true;
    }
}
