/*
 * Forwards a click on the tab title bar's right button to the fragment's onReady, ignoring which
 * view was clicked.
 */
package com.gl.v100;

import android.view.View;

import com.zalrara.base.fragment.KcBaseFragment;

/** 页签标题栏右按钮：交给 onReady */
public class RightClickListener implements View.OnClickListener {
    private final KcBaseFragment fragment;

    public RightClickListener(KcBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onReady();
    }
}
