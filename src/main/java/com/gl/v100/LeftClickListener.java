/*
 * Routes a click on the title bar's left button to the fragment's finishActivity.
 */
package com.gl.v100;

import android.view.View;

import com.zalrara.base.fragment.KcBaseFragment;

/** 页签标题栏左按钮：交给 finishActivity（各页签自定其动作） */
public class LeftClickListener implements View.OnClickListener {
    private final KcBaseFragment fragment;

    public LeftClickListener(KcBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.finishActivity();
    }
}
