/*
 * When a drag starts on the dial page list, this hides the keypad if it is shown. It also
 * collapses an expanded title bar and resets the right title icon to its down arrow. Other scroll
 * states are ignored.
 */
package com.gl.v100;

import android.widget.AbsListView;

import com.fourcall.R;
import com.zalrara.base.fragment.KcDialFragment;

/** 拨号页列表开始拖动：收起键盘和标题栏的粘贴/清空条 */
public class DialListScrollListener implements AbsListView.OnScrollListener {
	private final KcDialFragment fragment;

	public DialListScrollListener(KcDialFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_TOUCH_SCROLL) {
			return;
		}
		if (KcDialFragment.isKeyboardShown()) {
			KcDialFragment.setKeyboardVisibleOf(fragment, false);
		}
		// Each step checks the current state first, so a drag with both already hidden changes
		// nothing.
		if (KcDialFragment.isTitleBarExpanded(fragment)) {
			KcDialFragment.setTitleBarVisibleOf(fragment, false);
			KcDialFragment.getTitleRightIcon().setImageResource(R.drawable.title_right_down);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
