// Stand-in for the WeChat UI library's com.tencent.mm.ui.OnListViewBottomListener (called members only).
package com.tencent.mm.ui;

/** 列表是否已滚到底部 */
public interface OnListViewBottomListener
{
    boolean getIsListViewToBottom();
}
