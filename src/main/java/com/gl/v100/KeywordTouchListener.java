/*
 * On finger lift over the keyword box, focuses it and puts the cursor at the end. It then hides
 * the system soft keyboard and shows the fragment's own keyboard layout instead.
 */
package com.gl.v100;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zalrara.base.fragment.KcContactsListFragment;

/** 点搜索框: 弹出应用自己的数字键盘而不是系统输入法, 光标放到末尾. */
public class KeywordTouchListener implements View.OnTouchListener {
    private final KcContactsListFragment fragment;

    public KeywordTouchListener(KcContactsListFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            EditText input = KcContactsListFragment.getKeywordInput(fragment);
            input.requestFocus();
            input.setSelection(input.length());
            ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
            KcContactsListFragment.getKeyboardLayout().setVisibility(View.VISIBLE);
        }
        // Returning true for every action consumes all touches, so the EditText's own touch
        // handling never runs.
        return true;
    }
}
