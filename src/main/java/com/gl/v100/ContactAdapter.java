/*
 * Backs the contacts list with its own list of KcContactItem. That list is filled either by
 * setContacts, with a prefix of a given list, or by the filter, with results from ContactCache. A
 * row shows the group-letter header only where the first letter of sortKey differs from the row
 * above, which relies on the sortKey order that ContactCache builds. The filter runs its search on
 * Filter's worker thread and swaps the list in publishResults only while
 * KcContactsListFragment.filtering is set.
 */
package com.gl.v100;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.fourcall.R;
import com.zalrara.base.activity.contacts.KcContactsDetailsActivity;
import com.zalrara.base.fragment.KcContactsListFragment;
import com.zalrara.base.item.KcContactItem;

import java.util.ArrayList;

/**
 * 联系人列表: 每行姓名和号码, 每个字母组的第一行带组字母; 关键字 (数字按号码) 过滤; 点一行打开联系人详情.
 */
public class ContactAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    /**
     * Replaced as a whole, never edited, both by setContacts and by publishResults.
     */
    private ArrayList<KcContactItem> list = new ArrayList<KcContactItem>();
    private Filter filter;

    public ContactAdapter(Context context) {
        this.context = context;
    }

    /** 显示 contacts 的前 size 个. */
    public void setContacts(ArrayList contacts, int size) {
        // Copies the prefix, so later changes to contacts do not reach this adapter; for example,
        // size 50 with 20 contacts shows all 20. size must not be negative.
        list = new ArrayList<KcContactItem>(contacts.subList(0, Math.min(size, contacts.size())));
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.kc_contacts_list_item, parent, false);
        }
        final KcContactItem item = list.get(position);
        // Needs a non-null, non-empty sortKey; keys built by ContactCache are at least "#".
        String group = item.sortKey.substring(0, 1);
        TextView catalog = (TextView) view.findViewById(R.id.contact_item_catalog);
        catalog.setText(group);
        // A header shows on row 0 and wherever the previous key starts with another letter; for
        // example, keys "LI", "LIU", "MA" show headers on rows 0 and 2.
        catalog.setVisibility(position == 0 || !list.get(position - 1).sortKey.startsWith(group) ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.contact_item_name)).setText(item.name == null || item.name.length() == 0 ? item.phoneNumber : item.name);
        ((TextView) view.findViewById(R.id.contact_item_number)).setText(item.phoneNumber);
        // The listener goes on the inner row view and is replaced on every bind, so a recycled
        // view opens the item it now shows.
        view.findViewById(R.id.contact_item_row).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, KcContactsDetailsActivity.class);
                intent.putExtra("contact_type", 2);
                intent.putExtra("CONTACTDETAILSDATA", item);
                context.startActivity(intent);
            }
        });
        return view;
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                protected FilterResults performFiltering(CharSequence s) {
                    String text = s == null ? "" : s.toString().trim();
                    // All-digit text searches phone numbers, and anything else searches names and
                    // initials; empty text fails the digits pattern, and searchKeyword returns an
                    // empty list for it.
                    ArrayList<KcContactItem> found = text.matches("\\d+") ? ContactCache.searchNumber(text) : ContactCache.searchKeyword(text);
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                protected void publishResults(CharSequence s, FilterResults results) {
                    if (!KcContactsListFragment.filtering || results.values == null) return; // 关键字已清空
                    // Takes the search's result list as is; the next search replaces it rather
                    // than changing it.
                    list = (ArrayList<KcContactItem>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
