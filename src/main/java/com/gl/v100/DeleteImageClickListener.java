/*
 * Clears the fragment's keyword field by setting empty text, so anything watching that field sees
 * an ordinary text change.
 */
package com.gl.v100;

import android.view.View;

import com.zalrara.base.fragment.KcContactsListFragment;

/** 搜索框右边的叉: 清空关键字 (列表随之恢复). */
public class DeleteImageClickListener implements View.OnClickListener {
    private final KcContactsListFragment fragment;

    public DeleteImageClickListener(KcContactsListFragment fragment, Object unused) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        KcContactsListFragment.getKeywordInput(fragment).setText("");
    }
}
