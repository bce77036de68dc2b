/*
 * Makes closing the upgrade prompt with back or an outside tap do exactly what the cancel button
 * does, reusing the parent's onClick with BUTTON_NEGATIVE.
 */
package com.gl.v100;

import android.content.DialogInterface;

import com.zalrara.base.fragment.KcDialFragment;

/** 升级提示被返回键/点外面关闭：与取消相同 */
public class UpgradeDismissListener extends UpgradeCancelListener implements DialogInterface.OnCancelListener {
	public UpgradeDismissListener(KcDialFragment fragment, String mandatory) {
		super(fragment, mandatory);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
}
