/*
 * Click listener that calls CallHelper.addToContacts with an empty number, using the fragment's
 * activity as context.
 */
package com.gl.v100;

import android.view.View;

import com.zalrara.base.fragment.KcContactsListFragment;

/** 通讯录为空时的按钮: 去系统的新建联系人界面. */
public class EmptyButtonClickListener implements View.OnClickListener {
    private final KcContactsListFragment fragment;

    public EmptyButtonClickListener(KcContactsListFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        CallHelper.addToContacts(fragment.activity, "");
    }
}
