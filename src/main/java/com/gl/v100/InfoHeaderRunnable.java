/*
 * Runnable that selects the last row of the message list so the newest messages are in view.
 */
package com.gl.v100;

import android.widget.ListView;

import com.zalrara.base.activity.me.KcInformationActivity;

/**
 * 列表首次布局后：显示最新的消息（列表末尾）
 */
public class InfoHeaderRunnable implements Runnable
{
    private final KcInformationActivity activity;

    public InfoHeaderRunnable(KcInformationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        ListView listView = KcInformationActivity.getListView(activity);
        // Lists with one row or none are left alone; with 5 rows, position 4 is selected.
        if (listView.getCount() > 1)
        {
            listView.setSelection(listView.getCount() - 1);
        }
    }
}
