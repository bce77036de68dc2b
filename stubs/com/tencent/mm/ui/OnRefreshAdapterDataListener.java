// Stand-in for the WeChat UI library's com.tencent.mm.ui.OnRefreshAdapterDataListener (called members only).
package com.tencent.mm.ui;

/** 下拉松开后加载数据 */
public interface OnRefreshAdapterDataListener
{
    void refreshData();
}
