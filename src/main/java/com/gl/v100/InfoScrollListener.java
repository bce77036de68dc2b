/*
 * Scroll listener that, whenever scrolling stops, sets the static scrollMode to 2 if the last row
 * is visible and to 1 otherwise.
 */
package com.gl.v100;

import android.widget.AbsListView;

import com.zalrara.base.activity.me.KcInformationActivity;

/**
 * 滚动停下时记下是否停在列表末尾：在末尾则刷新后继续跟到末尾（scrollMode 2）
 */
public class InfoScrollListener implements AbsListView.OnScrollListener
{
    public InfoScrollListener(KcInformationActivity activity)
    {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (scrollState == SCROLL_STATE_IDLE)
        {
            // Only visibility is tested, so a partly shown last row still gives 2;
            // InfoTouchListener sets the mode back to 1 on the next finger-down.
            KcInformationActivity.scrollMode = view.getLastVisiblePosition() >= view.getCount() - 1 ? 2 : 1;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }
}
