/*
 * Switches the recharge page between its package list and the shop web view when the title-bar
 * radio group changes.
 */
package com.gl.v100;

import android.view.View;
import android.widget.RadioGroup;

import com.fourcall.R;
import com.zalrara.base.fragment.RechargeFragment;

/**
 * 标题栏切换：充值中心（套餐列表）与商城（网页）
 */
public class RechargeCheckedListener implements RadioGroup.OnCheckedChangeListener
{
    private final RechargeFragment fragment;

    public RechargeCheckedListener(RechargeFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // The shop tab is handled entirely by RechargeFragment.showShopTabOf; any other checked id
        // counts as the recharge center.
        if (checkedId == R.id.rb_recharge_shop)
        {
            RechargeFragment.showShopTabOf(fragment);
            return;
        }
        View root = fragment.getView();
        root.findViewById(R.id.sc_webview).setVisibility(View.GONE);
        // Hides the web view, shows the shared static scroll view, and swaps the backgrounds so
        // the center button looks selected and the shop button gets the selector drawable.
        RechargeFragment.rechargeScrollView.setVisibility(View.VISIBLE);
        root.findViewById(R.id.rb_recharge_center).setBackgroundColor(android.graphics.Color.TRANSPARENT);
        root.findViewById(R.id.rb_recharge_shop).setBackgroundResource(R.drawable.titlebar_right_btn_selecter);
    }
}
