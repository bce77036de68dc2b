/*
 * Touch listener that sets the static scrollMode to 1 on each finger-down and returns false, so
 * the list still receives and scrolls with the touch.
 */
package com.gl.v100;

import android.view.MotionEvent;
import android.view.View;

import com.zalrara.base.activity.me.KcInformationActivity;

/**
 * 手指按下列表：用户自己翻看，刷新后不再跳到末尾（直到滚动停在末尾）
 */
public class InfoTouchListener implements View.OnTouchListener
{
    public InfoTouchListener(KcInformationActivity activity)
    {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            KcInformationActivity.scrollMode = 1;
        }
        return false;
    }
}
