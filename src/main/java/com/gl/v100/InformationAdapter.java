/*
 * Adapter over a list owned by the caller and not copied, shown in recycled rows, with deletion on
 * long press. The list is typed List<?>, but every position is cast to InformationMessages.Item,
 * so any other element throws. Deletion does not change the list here; it only reports the outcome
 * to the caller's handler.
 */
package com.gl.v100;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fourcall.R;

import java.util.List;

/**
 * 消息中心列表：标题、内容、时间；长按删除（成功发 100 刷新，失败发 210）
 */
public class InformationAdapter extends BaseAdapter
{
    private final Context context;
    private final List<?> list;
    private final Handler handler;

    public InformationAdapter(Context context, List<?> list, Handler handler)
    {
        this.context = context;
        this.list = list;
        this.handler = handler;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The item's rowId is used as the id, so an id stays with its item when rows shift.
        return ((InformationMessages.Item) list.get(position)).rowId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.kc_information_item, parent, false);
        final InformationMessages.Item item = (InformationMessages.Item) list.get(position);
        ((TextView) row.findViewById(R.id.tv_info_title)).setText(item.title);
        ((TextView) row.findViewById(R.id.tv_info_content)).setText(item.content);
        ((TextView) row.findViewById(R.id.tv_info_time)).setText(item.time);
        // A new listener is set on each bind, so a recycled row deletes the item it now shows.
        row.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                boolean ok;
                try
                {
                    // An exception counts the same as a false result, so exactly one of the two
                    // messages is always sent.
                    ok = InformationMessages.delete(context, item);
                }
                catch (Exception e)
                {
                    ok = false;
                }
                handler.sendEmptyMessage(ok ? 100 : 210);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return row;
    }
}
