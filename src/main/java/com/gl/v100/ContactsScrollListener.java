/*
 * Scroll listener for the contacts list that hides the static keypad layout when a drag starts;
 * the fragment argument is not kept.
 */
package com.gl.v100;

import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.zalrara.base.fragment.KcContactsListFragment;

/** 手指拖动联系人列表时收起数字键盘. */
public class ContactsScrollListener implements AbsListView.OnScrollListener {
    public ContactsScrollListener(KcContactsListFragment fragment, Object unused) {
    }

    public void onScrollStateChanged(AbsListView view, int state) {
        LinearLayout keyboard = KcContactsListFragment.getKeyboardLayout();
        // Only the touch-scroll state hides it, so idle and fling leave it as it is; a null layout
        // is ignored.
        if (state == SCROLL_STATE_TOUCH_SCROLL && keyboard != null) keyboard.setVisibility(View.GONE);
    }

    public void onScroll(AbsListView view, int first, int visible, int total) {
    }
}
