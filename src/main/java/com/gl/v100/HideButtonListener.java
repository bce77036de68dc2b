/*
 * Click listener that hides the keypad layout from the static getter. The fragment argument is
 * unused, and a null layout is ignored.
 */
package com.gl.v100;

import android.view.View;
import android.widget.LinearLayout;

import com.zalrara.base.fragment.KcContactsListFragment;

/** 键盘上的隐藏键: 收起联系人页的数字键盘. */
public class HideButtonListener implements View.OnClickListener {
    public HideButtonListener(KcContactsListFragment fragment) {
    }

    public void onClick(View v) {
        LinearLayout keyboard = KcContactsListFragment.getKeyboardLayout();
        if (keyboard != null) keyboard.setVisibility(View.GONE);
    }
}
