/*
 * Reports whether the message list is at its end: the last item must be visible, and the last
 * child's bottom must not pass the padded bottom edge.
 */
package com.gl.v100;

import android.widget.ListView;

import com.tencent.mm.ui.OnListViewBottomListener;
import com.zalrara.base.activity.me.KcInformationActivity;

/**
 * 列表是否已到末尾
 */
public class InfoBottomListener implements OnListViewBottomListener
{
    private final KcInformationActivity activity;

    public InfoBottomListener(KcInformationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean getIsListViewToBottom()
    {
        ListView lv = KcInformationActivity.getListView(activity);
        int n = lv.getChildCount();
        // An empty list counts as at the bottom, since -1 >= -1 and it has no children; a partly
        // clipped last row does not.
        return lv.getLastVisiblePosition() >= lv.getCount() - 1
                && (n == 0 || lv.getChildAt(n - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom());
    }
}
