/*
 * Opens the recharge-card page through PackageAdapter.openPage, ignoring any click that
 * CallHelper.isFastDoubleClick reports as too quick.
 */
package com.gl.v100;

import android.view.View;

import com.zalrara.base.fragment.RechargeFragment;

/**
 * 充值卡充值：打开服务的充值卡页面
 */
public class CardClickListener implements View.OnClickListener
{
    private final RechargeFragment fragment;

    public CardClickListener(RechargeFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        if (!CallHelper.isFastDoubleClick())
        {
            PackageAdapter.openPage(fragment.activity, "充值卡充值", "/pay/card");
        }
    }
}
