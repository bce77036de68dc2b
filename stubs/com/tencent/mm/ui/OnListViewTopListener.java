// Stand-in for the WeChat UI library's com.tencent.mm.ui.OnListViewTopListener (called members only).
package com.tencent.mm.ui;

/** 列表是否已滚到顶部（此时才可下拉） */
public interface OnListViewTopListener
{
    boolean getIsListViewToTop();
}
