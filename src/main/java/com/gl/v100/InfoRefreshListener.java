/*
 * Pull-release callback that marks the activity as loading, advances the static page index and
 * asks the handler for message 10.
 */
package com.gl.v100;

import android.os.Handler;

import com.tencent.mm.ui.OnRefreshAdapterDataListener;
import com.zalrara.base.activity.me.KcInformationActivity;

/**
 * 下拉松开：翻到上一页（更早的消息），由消息 10 读入；读入期间不处理删除后的刷新（100）
 */
public class InfoRefreshListener implements OnRefreshAdapterDataListener
{
    private final KcInformationActivity activity;

    public InfoRefreshListener(KcInformationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void refreshData()
    {
        Handler handler = KcInformationActivity.getBaseHandler(activity);
        KcInformationActivity.setLoading(activity, true);
        KcInformationActivity.pageIndex++;
        handler.sendEmptyMessage(10);
        // The reset is queued after message 10 on the same handler, so loading stays true while
        // message 10 is handled.
        handler.post(new Runnable()
        {
            public void run()
            {
                KcInformationActivity.setLoading(activity, false);
            }
        });
    }
}
