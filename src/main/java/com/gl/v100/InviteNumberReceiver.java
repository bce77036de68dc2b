/*
 * Handles the broadcast carrying a JSON reply in its "msg" extra: it stores invite_number as a
 * string and tells the fragment's handler whether the count grew.
 */
package com.gl.v100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrara.base.fragment.KcMyselfFragment;

import org.json.JSONObject;

/** The /bounty/count reply ("invite_number"): stores jkey_invite_number; red dot (200) when it grew past the count last seen. */
public class InviteNumberReceiver extends BroadcastReceiver {
	private final KcMyselfFragment fragment;

	public InviteNumberReceiver(KcMyselfFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			JSONObject json = new JSONObject(intent.getStringExtra("msg"));
			// A non-zero result returns before anything is stored or sent.
			if (!"0".equals(json.getString("result"))) return;
			int count = CallLogManager.parse(json.getString("invite_number"));
			PrefUtils.putString(context, "jkey_invite_number", String.valueOf(count));
			// 200 when the new count is above jkey_invite_old_number (default 0), otherwise 201,
			// e.g. 5 against 3 gives 200; nothing is sent while the fragment has no handler.
			if (fragment.messageHandler != null)
				fragment.messageHandler.sendEmptyMessage(count > PrefUtils.getInt(context, "jkey_invite_old_number", 0) ? 200 : 201);
		} catch (Exception e) {
			// A missing extra, bad JSON or a missing field ends up here and is only logged.
			Logger.log("InviteNumberReceiver", "bad reply: " + e);
		}
	}
}
