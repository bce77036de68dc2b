/*
 * Reads two stored message values to decide the badge and the yellow dot on the "me" page.
 */
package com.gl.v100;

import android.content.Context;
import android.view.View;

import com.zalrara.base.fragment.KcMyselfFragment;

/**
 * 我的页面的消息提示：标题栏小喇叭的角标和消息中心的黄点。
 */
public class NetworkUtils {
	/** 有未看的富消息时显示角标（消息中心加载后清掉） */
	public static boolean shouldShowBadge(Context ctx) {
		// Either the new-rich-message flag or a positive message count shows the badge.
		return PrefUtils.getBoolean(ctx, "kc_is_new_richmessage", false)
				|| PrefUtils.getInt(ctx, "jkey_richmessage_list_no", 0) > 0;
	}

	/** 按新消息条数显示或隐藏黄点 */
	public static void checkState(Context ctx) {
		// While the static view is null, nothing is changed.
		if (KcMyselfFragment.yellowDot != null) {
			KcMyselfFragment.yellowDot.setVisibility(
					PrefUtils.getInt(ctx, "jkey_richmessage_list_no", 0) > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
