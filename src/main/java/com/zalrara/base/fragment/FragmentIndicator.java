/*
 * Builds a row of equal-width text tabs from TITLES, each tagged with its index. A click recolours
 * and selects the tapped tab, then reports the index to the registered OnIndicateListener.
 * setIndicator changes only the look, so the owner can sync the tabs without getting a callback.
 */
package com.zalrara.base.fragment;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 主界面底部的四个页签：拨号、联系人、充值、我的 */
public class FragmentIndicator extends LinearLayout implements View.OnClickListener {
    private static final String[] TITLES = {"拨号", "联系人", "充值", "我的"};
    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_SELECTED = Color.parseColor("#1E88E5");
    private OnIndicateListener listener;

    public interface OnIndicateListener {
        void onIndicate(View v, int which);
    }

    public FragmentIndicator(Context context) {
        this(context, null);
    }

    public FragmentIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < TITLES.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(TITLES[i]);
            // The index stored here is what onClick reads back.
            tab.setTag(i);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            tab.setOnClickListener(this);
            // Zero width with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // The first tab starts selected, and no listener is called for it.
        setIndicator(0);
    }

    /** 选中第 which 个页签（只改外观） */
    public void setIndicator(int which) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == which ? COLOR_SELECTED : COLOR_NORMAL);
            // Also sets the selected state, so state-list backgrounds follow the colour change.
            getChildAt(i).setSelected(i == which);
        }
    }

    public void setOnIndicateListener(OnIndicateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int which = (Integer) v.getTag();
        setIndicator(which);
        // Called after the visual update; with no listener set, a tap only changes the tabs.
        if (listener != null) listener.onIndicate(v, which);
    }
}
