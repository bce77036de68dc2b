/*
 * Confirm button of the clear-call-log dialog; it also resets the dial input at the end.
 */
package com.gl.v100;

import android.content.DialogInterface;

import com.zalrara.base.fragment.KcDialFragment;

/** 确认清空通话记录：删除存储的记录并清空拨号页列表 */
public class ClearCallLogConfirmListener implements DialogInterface.OnClickListener {
	private final KcDialFragment fragment;

	public ClearCallLogConfirmListener(KcDialFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog != null) {
			dialog.dismiss();
		}
		// Deletes the stored entries first, then empties both cache lists; because the adapter
		// reads callLogViewList live, it shows no rows after notifyDataSetChanged.
		CallLogManager.getInstance().clearCallLog(fragment.activity);
		ContactCache.callLogs.clear();
		ContactCache.callLogViewList.clear();
		if (KcDialFragment.callLogAdapter != null) {
			KcDialFragment.callLogAdapter.notifyDataSetChanged();
		}
		KcDialFragment.resetInputOf(fragment);
	}
}
