package com.gl.v100;

import com.zalrara.base.fragment.KcContactsListFragment;

/** 隐藏键的另一个监听 (被 HideButtonListener 覆盖), 行为相同: 收起数字键盘. */
public class DigitHideClickListener extends HideButtonListener {
    /**
     * All behavior comes from HideButtonListener.
     */
    public DigitHideClickListener(KcContactsListFragment fragment) {
        super(fragment);
    }
}
