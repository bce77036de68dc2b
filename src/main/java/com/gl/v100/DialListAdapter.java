/*
 * Adapter over the shared ContactCache.dialSearchResults with no copy, so it must be notified
 * after that list changes, as DialInputWatcher does. Rows reuse recycled views, are bound through
 * CallLogAdapter.bind and call the number on click.
 */
package com.gl.v100;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fourcall.R;
import com.zalrara.base.item.KcContactItem;

/** 拨号搜索结果列表 (ContactCache.dialSearchResults)：姓名、号码、归属地；点击即呼叫 */
public class DialListAdapter extends BaseAdapter {
	private final Context context;

	public DialListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return ContactCache.dialSearchResults.size();
	}

	@Override
	public Object getItem(int position) {
		return ContactCache.dialSearchResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change between searches.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.kc_dial_row, parent, false);
		}
		final KcContactItem item = (KcContactItem) getItem(position);
		// An empty name falls back to the phone number, so an unnamed entry shows its number as
		// the title.
		final String name = CallHelper.isEmpty(item.name) ? item.phoneNumber : item.name;
		// A null location becomes "", which leaves the number followed by two spaces.
		CallLogAdapter.bind(view, name, item.phoneNumber + "  " + (item.location == null ? "" : item.location), "");
		// A new listener is set on each bind, so a recycled row calls the item it now shows.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CallHelper.callNumber(name, item.phoneNumber, item.location, context, "");
			}
		});
		return view;
	}
}
