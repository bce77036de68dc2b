/*
 * Subclass that adds nothing and only passes the activity to KeypadHideAnimListener.
 */
package com.gl.v100;

import com.gl.softphone.IncallActivity;

/** 拨号盘上的"隐藏"按钮收起拨号盘: 与键盘按钮收起相同, 动画结束后隐藏 */
public class HintHideAnimListener extends KeypadHideAnimListener {

    public HintHideAnimListener(IncallActivity activity) {
        super(activity);
    }
}
