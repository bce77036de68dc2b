/*
 * Comparator that casts both arguments to GoodsInfo, so only GoodsInfo objects may be sorted. The
 * fragment argument is ignored.
 */
package com.gl.v100;

import com.zalrara.base.fragment.RechargeFragment;

import java.util.Comparator;

/**
 * 套餐排序：先按 sort_id 升序，相同时推荐套餐在前
 */
public class GoodsComparator implements Comparator<Object>
{
    public GoodsComparator(RechargeFragment fragment)
    {
    }

    @Override
    public int compare(Object a, Object b)
    {
        GoodsInfo x = (GoodsInfo) a, y = (GoodsInfo) b;
        if (x.sortId != y.sortId)
        {
            return x.sortId < y.sortId ? -1 : 1;
        }
        // With equal sortId, a recommended x and a plain y give 0 - 1 = -1, which puts x first.
        return (y.isRecommended() ? 1 : 0) - (x.isRecommended() ? 1 : 0);
    }
}
