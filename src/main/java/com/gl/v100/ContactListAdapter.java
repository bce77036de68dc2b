/*
 * Flattens the numbers of every contact in displayed into one row each, in list order, with its
 * location. getCount sums the phoneNumbers sizes, and row maps a flat position back to a contact
 * and an index by subtracting each contact's count in turn.
 */
package com.gl.v100;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fourcall.R;
import com.zalrara.base.item.KcContactItem;

import java.util.ArrayList;

/**
 * 联系人详情的号码列表: displayed 里每个联系人的每个号码一行 (号码和归属地).
 */
public class ContactListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList displayed;

    public ContactListAdapter(Context context, ArrayList displayed, int mode) {
        this.context = context;
        this.displayed = displayed;
    }

    // 第 position 行的 {号码, 归属地}
    private String[] row(int position) {
        for (Object o : displayed) {
            // Every element of displayed must be a KcContactItem.
            KcContactItem item = (KcContactItem) o;
            if (position < item.phoneNumbers.size()) {
                String n = item.phoneNumbers.get(position);
                String loc = position < item.locations.size() ? item.locations.get(position) : null;
                // A missing or empty stored location is looked up again through AreaCodeResolver
                // on every bind.
                return new String[] { n, loc == null || loc.length() == 0 ? AreaCodeResolver.getLocation(n, false, context) : loc };
            }
            // For example, with contacts holding 2 and 3 numbers, position 3 skips the first
            // contact (3 - 2 = 1) and takes the second contact's number at index 1.
            position -= item.phoneNumbers.size();
        }
        // A position past the end gives a blank row instead of throwing.
        return new String[] { "", "" };
    }

    public int getCount() {
        int n = 0;
        for (Object o : displayed) n += ((KcContactItem) o).phoneNumbers.size();
        return n;
    }

    public Object getItem(int position) {
        // The item is the number string alone.
        return row(position)[0];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.kc_contacts_details_item, parent, false);
        }
        String[] r = row(position);
        ((TextView) view.findViewById(R.id.contact_detail_number)).setText(r[0]);
        ((TextView) view.findViewById(R.id.contact_detail_location)).setText(r[1]);
        return view;
    }
}
