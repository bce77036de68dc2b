/*
 * Runnable that sets the fragment's letter hint layout to INVISIBLE, so it keeps its space in the
 * layout; a null layout is skipped.
 */
package com.gl.v100;

import android.view.View;
import android.widget.LinearLayout;

import com.zalrara.base.fragment.KcContactsListFragment;

/** 字母提示条显示 700 ms 后把它藏起来. */
public class HideCharHintRunnable implements Runnable {
    private final KcContactsListFragment fragment;

    public HideCharHintRunnable(KcContactsListFragment fragment, Object unused) {
        this.fragment = fragment;
    }

    public void run() {
        LinearLayout hint = KcContactsListFragment.getCharHintLayout(fragment);
        if (hint != null) hint.setVisibility(View.INVISIBLE);
    }
}
