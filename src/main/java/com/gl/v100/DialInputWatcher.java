/*
 * After each change to the dial input, this runs the shared dial search and refreshes the result
 * adapter. It then shows the result list only if ContactCache.dialSearchResults is non-empty. The
 * other two callbacks are empty.
 */
package com.gl.v100;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;

import com.fourcall.R;
import com.zalrara.base.fragment.KcDialFragment;
import com.zalrara.base.util.KcCallLogManagement;

/** 拨号输入变化：按号码搜索联系人和通话记录，有结果时显示搜索列表 */
public class DialInputWatcher implements TextWatcher {
	private final KcDialFragment fragment;

	public DialInputWatcher(KcDialFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString().trim();
		Resources res = KcDialFragment.getResourcesOf(fragment);
		// Text equal to the dial title string is searched as "", the same as an empty field.
		if (res != null && text.equals(res.getString(R.string.title_dial))) {
			text = "";
		}
		KcCallLogManagement.searchDial(text);
		if (KcDialFragment.dialListAdapter != null) {
			KcDialFragment.dialListAdapter.notifyDataSetChanged();
		}
		ListView list = KcDialFragment.getDialListView(fragment);
		if (list != null) {
			// This reads the results after searchDial has run; for example, zero results sets the
			// list to GONE.
			list.setVisibility(ContactCache.dialSearchResults.size() > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
