/*
 * Turns two broadcast actions into calls on the recharge fragment it was built with. One action
 * reloads the shop page and the other switches to the shop tab. Any other action is ignored.
 */
package com.gl.v100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrara.base.fragment.RechargeFragment;

/**
 * 充值页广播：重新加载商城、切到商城页
 */
public class UpdateReceiver extends BroadcastReceiver
{
    private final RechargeFragment fragment;

    public UpdateReceiver(RechargeFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The action is compared with a constant string first, so a null action matches neither
        // branch and is not dereferenced.
        if ("action_recharge_update_shop".equals(intent.getAction()))
        {
            RechargeFragment.loadShopUrlOf(fragment);
        }
        else if ("action_show_recharge_phone_mall".equals(intent.getAction()))
        {
            RechargeFragment.showShopTabOf(fragment);
        }
    }
}
