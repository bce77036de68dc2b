/*
 * Handles the broadcast reply to the caller-ID query for the account screen by parsing the JSON in
 * the "msg" extra. It posts message 92 on success or 93 on failure to the activity's handler, with
 * any reason text in the data bundle. A successful reply also updates the activity's caller-ID
 * data and switch and saves the open state in preferences. When the pending operation is an open
 * or a stop, a toast message (13) is posted before the result message.
 */
package com.gl.v100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fourcall.R;
import com.zalrara.base.activity.me.KcAccountActivity;

import org.json.JSONObject;

/**
 * /user/show_num replies for the account screen: the caller-ID row (92 / 93) and switch; an open
 * (2) or stop (5) also gets its toast (13).
 */
public class AccountReceiver extends BroadcastReceiver {
	private final KcAccountActivity account;

	public AccountReceiver(KcAccountActivity account) {
		this.account = account;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Handler h = KcAccountActivity.getBaseHandler(account);
		char op = KcAccountActivity.getServiceOperation(account);
		Bundle b = new Bundle();
		// Starts as the failure code 93 and is switched to 92 only once the result is "0", so
		// parse errors and server errors both reach the screen as failures.
		Message msg = h.obtainMessage(93);
		try {
			JSONObject json = new JSONObject(intent.getStringExtra("msg"));
			if ("0".equals(json.getString("result"))) {
				String status = json.getString("status");
				String end = json.optString("renewal_time");
				Bundle cid = new Bundle();
				// The array order is status, flag, renewal time. Missing flag or renewal_time give
				// empty strings, but a missing status throws and ends in the busy message.
				cid.putStringArray("cidData", new String[] { status, json.optString("flag"), end });
				KcAccountActivity.setCidData(account, cid);
				KcAccountActivity.setCidSwitch(account, CallLogManager.parse(status));
				// Any status other than "0" is saved as opened, together with its end time; a "0"
				// status leaves earlier saved values untouched.
				if (!"0".equals(status)) {
					PrefUtils.putBoolean(context, "IsHadOpenedCallDispaly", true);
					PrefUtils.putString(context, "ValidityTime", end);
				}
				msg.what = 92;
				if (op == 2 || op == 5) {
					Bundle t = new Bundle();
					t.putString("msg", context.getString(op == 2 ? R.string.call_display_haveopen : R.string.call_display_haveclose));
					Message toast = h.obtainMessage(13);
					toast.setData(t);
					h.sendMessage(toast);
				}
			} else {
				// On success this bundle stays empty, so message 92 carries no text; here it
				// carries the server's reason, and a missing reason throws into the busy text.
				b.putString("msg", json.getString("reason"));
			}
		} catch (Exception e) {
			b.putString("msg", context.getString(R.string.servicer_busying));
		}
		msg.setData(b);
		h.sendMessage(msg);
	}
}
