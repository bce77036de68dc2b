/*
 * Item-click handler for the details list: it looks up the clicked record by position in the
 * activity's CallLogData and calls its number through CallHelper.callNumber.
 */
package com.gl.v100;

import android.view.View;
import android.widget.AdapterView;

import com.zalrara.base.activity.calllog.KcCallLogDetailsActivity;

/** 通话记录详情里点一条记录: 回拨这条记录的号码. */
public class CallLogItemClickListener implements AdapterView.OnItemClickListener {
    private final KcCallLogDetailsActivity activity;

    public CallLogItemClickListener(KcCallLogDetailsActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CallLogData data = KcCallLogDetailsActivity.getCallLogData(activity);
        // Ignores the click when the activity has no data or the position lies outside the record
        // list.
        if (data == null || position < 0 || position >= data.getRecords().size()) return;
        CallLogRecord r = data.getRecords().get(position);
        // The contact name comes from the activity rather than from the record, and the last
        // argument is an empty string.
        CallHelper.callNumber(KcCallLogDetailsActivity.getContactName(activity), r.phoneNumber, r.location,
                KcCallLogDetailsActivity.getActivity(activity), "");
    }
}
