/*
 * Reuses DialListScrollListener unchanged for the call-log list and adds only a constructor.
 */
package com.gl.v100;

import com.zalrara.base.fragment.KcDialFragment;

/** 通话记录列表拖动：与搜索列表相同 */
public class CallLogScrollListener extends DialListScrollListener {
	public CallLogScrollListener(KcDialFragment fragment) {
		super(fragment);
	}
}
