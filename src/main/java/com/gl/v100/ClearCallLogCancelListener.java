/*
 * Cancel button of the clear-call-log dialog: it only dismisses the dialog, and the constructor's
 * fragment argument is not kept.
 */
package com.gl.v100;

import android.content.DialogInterface;

import com.zalrara.base.fragment.KcDialFragment;

/** 取消清空通话记录 */
public class ClearCallLogCancelListener implements DialogInterface.OnClickListener {
	public ClearCallLogCancelListener(KcDialFragment fragment) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
