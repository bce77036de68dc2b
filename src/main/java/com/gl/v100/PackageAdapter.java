/*
 * Adapter for the recharge package list; every element must be a GoodsInfo. setData replaces the
 * list and refreshes the view. Until showAll is called, the count is capped at FIRST_ROWS, so
 * later rows are not built. Each row shows the name with an optional recommended tag, the
 * description and the price. A tap on a row opens that package's recharge page through openPage,
 * which also serves any other service path.
 */
package com.gl.v100;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fourcall.R;
import com.zalrara.weibo.WeiboShareWebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值套餐列表：默认显示前四个，点“更多”后显示全部；点一行打开该套餐的充值页
 */
public class PackageAdapter extends BaseAdapter
{
    public static final int FIRST_ROWS = 4;
    private final Context context;
    private List<?> data = new ArrayList<Object>();
    private boolean showAll = false;

    public PackageAdapter(Context context)
    {
        this.context = context;
    }

    public void setData(List<?> list)
    {
        // A null list becomes an empty one, so getCount and getView never see null.
        data = list != null ? list : new ArrayList<Object>();
        notifyDataSetChanged();
    }

    public void showAll()
    {
        showAll = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // Example: 7 packages show 4 rows, then all 7 after showAll; 2 packages show 2 rows either
        // way.
        return showAll ? data.size() : Math.min(FIRST_ROWS, data.size());
    }

    @Override
    public Object getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Recycled rows are reused, and the click listener is replaced on every bind, so it always
        // targets the goods at this position.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.recharge_package_item, parent, false);
        final GoodsInfo goods = (GoodsInfo) data.get(position);
        ((TextView) row.findViewById(R.id.tv_package_name)).setText(goods.name + (goods.isRecommended() ? " [推荐]" : ""));
        ((TextView) row.findViewById(R.id.tv_package_des)).setText(goods.des);
        ((TextView) row.findViewById(R.id.tv_package_price)).setText(goods.price + "元");
        row.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openPage(context, goods.name, "/pay/recharge?goods_id=" + goods.goodsId);
            }
        });
        return row;
    }

    /** 用服务地址加上用户参数打开充值相关页面 */
    public static void openPage(Context ctx, String title, String path)
    {
        // The full service URL goes through CallHelper.buildUrl, which adds the user parameters.
        String url = CallHelper.buildUrl(AppConfig.getServiceUrl(ctx) + path, ctx);
        Intent intent = new Intent(ctx, WeiboShareWebViewActivity.class);
        intent.putExtra("AboutBusiness", new String[] { title, "", url });
        // Starting an activity from a non-Activity context, such as the application context, needs
        // NEW_TASK.
        if (!(ctx instanceof android.app.Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
