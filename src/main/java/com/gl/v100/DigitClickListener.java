/*
 * Click listener shared by the contacts keypad buttons that maps the clicked view id to a key code
 * for the fragment's pressKey.
 */
package com.gl.v100;

import android.view.KeyEvent;
import android.view.View;

import com.fourcall.R;
import com.zalrara.base.fragment.KcContactsListFragment;

/** 联系人页数字键盘: 0–9 和删除当作按键送进搜索框. */
public class DigitClickListener implements View.OnClickListener {
    private final KcContactsListFragment fragment;

    public DigitClickListener(KcContactsListFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        // Array order is the mapping. Indexes 0–9 give KEYCODE_0 + index, so the Seven button at
        // index 7 yields KEYCODE_7. Index 10 gives KEYCODE_DEL.
        int[] ids = { R.id.DigitZeroButton, R.id.DigitOneButton, R.id.DigitTwoButton, R.id.DigitThreeButton,
                R.id.DigitFourButton, R.id.DigitFiveButton, R.id.DigitSixButton, R.id.DigitSevenButton,
                R.id.DigitEightButton, R.id.DigitNineButton, R.id.DigitDeleteButton };
        for (int i = 0; i < ids.length; i++) {
            if (v.getId() == ids[i]) {
                KcContactsListFragment.pressKey(fragment, i < 10 ? KeyEvent.KEYCODE_0 + i : KeyEvent.KEYCODE_DEL);
            }
        }
    }
}
