/*
 * Adapts call-log data to kc_dial_row rows in one of two modes, chosen by whether a record list
 * was passed. With no records, each row is one CallLogData read live from
 * ContactCache.callLogViewList. That row shows the name with a call count, the number with its
 * location, and the first record's time, and a click opens KcCallLogDetailsActivity with that
 * data. With records, each row is one CallLogRecord showing the full date-time, duration and fee.
 * Both modes fill their rows through bind.
 */
package com.gl.v100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fourcall.R;
import com.zalrara.base.activity.calllog.KcCallLogDetailsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 通话记录列表。CallLogAdapter(context)：拨号页，每个号码一行 (ContactCache.callLogViewList)，点击打开通话详情；
 * CallLogAdapter(context, records)：详情页的逐条记录 (时间、时长、话费)。
 */
public class CallLogAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Null selects the dial-page mode; any non-null list, even an empty one, selects the detail
	 * mode.
	 */
	private final ArrayList records;

	public CallLogAdapter(Context context) {
		this(context, null);
	}

	public CallLogAdapter(Context context, ArrayList records) {
		this.context = context;
		this.records = records;
	}

	private List list() {
		// The static field is read on every call, so clearing ContactCache.callLogViewList shows
		// here after notifyDataSetChanged.
		return records != null ? records : ContactCache.callLogViewList;
	}

	@Override
	public int getCount() {
		return list().size();
	}

	@Override
	public Object getItem(int position) {
		return list().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled view is only re-filled, so every text field must be set on each bind.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.kc_dial_row, parent, false);
		}
		// Detail mode leaves the third text empty and sets no click listener.
		if (records != null) {
			CallLogRecord r = (CallLogRecord) getItem(position);
			// The duration text is empty when duration is empty, and the fee is added only after a
			// duration. For example, duration "00:35" with fee "0.10" gives "通话时长 00:35  话费
			// 0.10元".
			bind(view, time(r.callTime, "yyyy-MM-dd HH:mm"), CallHelper.isEmpty(r.duration) ? "" : "通话时长 " + r.duration
					+ (CallHelper.isEmpty(r.fee) ? "" : "  话费 " + r.fee + "元"), "");
			return view;
		}
		final CallLogData data = (CallLogData) getItem(position);
		// Expects every CallLogData in this list to hold at least one record, because
		// getFirstRecord returns null on an empty list.
		CallLogRecord r = data.getFirstRecord();
		String name = CallHelper.isEmpty(r.name) ? r.phoneNumber : r.name;
		int count = data.getRecords().size();
		// The count is appended only for more than one call; for example, three records give "name
		// (3)".
		bind(view, count > 1 ? name + " (" + count + ")" : name,
				r.phoneNumber + "  " + (data.getLocation() == null ? "" : data.getLocation()), time(r.callTime, "MM-dd HH:mm"));
		// The listener captures this row's data and replaces any earlier listener, so a recycled
		// view opens the data it now shows.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, KcCallLogDetailsActivity.class);
				intent.putExtra("contact_type", 1);
				intent.putExtra("CALLLOGDETAILSDATA", data);
				// An Intent started from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
				// startActivity throws.
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		});
		return view;
	}

	private static String time(long ms, String pattern) {
		// A zero or negative timestamp gives an empty string rather than a formatted 1970 date.
		return ms <= 0 ? "" : new SimpleDateFormat(pattern).format(new Date(ms));
	}

	/** 填一行的三段文字 (kc_dial_row) */
	static void bind(View row, String name, String info, String time) {
		((TextView) row.findViewById(R.id.tv_row_name)).setText(name);
		((TextView) row.findViewById(R.id.tv_row_info)).setText(info);
		((TextView) row.findViewById(R.id.tv_row_time)).setText(time);
	}
}
