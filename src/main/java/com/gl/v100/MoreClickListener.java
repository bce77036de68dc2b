/*
 * Handles the "more" button on the recharge page. It switches the package list's PackageAdapter to
 * show every row, recomputes the list height through CallHelper, then hides the button so it can
 * only be used once.
 */
package com.gl.v100;

import android.view.View;
import android.widget.ListView;

import com.fourcall.R;
import com.zalrara.base.fragment.RechargeFragment;

/**
 * “更多”按钮：显示全部套餐，按钮随后隐藏
 */
public class MoreClickListener implements View.OnClickListener
{
    private final RechargeFragment fragment;

    public MoreClickListener(RechargeFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        ListView list = (ListView) fragment.getView().findViewById(R.id.charge_package_listview);
        ((PackageAdapter) list.getAdapter()).showAll();
        CallHelper.adjustListViewHeight(list);
        v.setVisibility(View.GONE);
    }
}
