/*
 * Reports whether the message list is at its top: the first item is visible and the first child's
 * top is not above the top padding. An empty list counts as top.
 */
package com.gl.v100;

import android.widget.ListView;

import com.tencent.mm.ui.OnListViewTopListener;
import com.zalrara.base.activity.me.KcInformationActivity;

/**
 * 列表在顶部时才可下拉加载上一页
 */
public class InfoTopListener implements OnListViewTopListener
{
    private final KcInformationActivity activity;

    public InfoTopListener(KcInformationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean getIsListViewToTop()
    {
        ListView lv = KcInformationActivity.getListView(activity);
        return lv.getFirstVisiblePosition() == 0
                && (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() >= lv.getPaddingTop());
    }
}
