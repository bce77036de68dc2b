/*
 * On each keyword change, shows the clear image only while there is text and passes the text to
 * filterContactsVia; the before and after callbacks do nothing.
 */
package com.gl.v100;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zalrara.base.fragment.KcContactsListFragment;

/** 关键字一变就过滤联系人; 有字时显示清除按钮. */
public class KeywordTextWatcher implements TextWatcher {
    private final KcContactsListFragment fragment;

    /**
     * The second constructor argument is not stored or used.
     */
    public KeywordTextWatcher(KcContactsListFragment fragment, Object unused) {
        this.fragment = fragment;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        KcContactsListFragment.getDeleteImage(fragment).setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        KcContactsListFragment.filterContactsVia(fragment, s);
    }

    public void afterTextChanged(Editable s) {
    }
}
