/*
 * Immutable serializable pair of a call record and a head-image string, both fixed at
 * construction; neither value is checked for null.
 */
package com.gl.v100;

import java.io.Serializable;

/** 从通话记录打开联系人详情时带的数据: 那条记录和头像. */
public class CallLogDetailsData implements Serializable {
    private final CallLogRecord callLog;
    private final String headImage;

    public CallLogDetailsData(CallLogRecord callLog, String headImage) {
        this.callLog = callLog;
        this.headImage = headImage;
    }

    public CallLogRecord getCallLog() {
        return callLog;
    }

    public String getHeadImage() {
        return headImage;
    }
}
