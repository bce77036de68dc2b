/*
 * Handler callback for the core service that accepts only MSG_GET_GIFPKG. Any other message
 * returns false, so the handler's own handleMessage receives it.
 */
package com.gl.v100;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zalrara.base.service.KcCoreService;

import org.json.JSONObject;

/** The service's handler: MSG_GET_GIFPKG asks /bounty/gift and shows the service's gift text (reason). */
public class HeartbeatCallback implements Handler.Callback {
	private final KcCoreService service;

	public HeartbeatCallback(KcCoreService service) {
		this.service = service;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what != service.MSG_GET_GIFPKG) return false;
		// When not logged in, the message still counts as handled, but no request is made.
		if (CallLogManager.loggedIn(service)) {
			CallLogManager.ask(service, "/bounty/gift", "uid", null, new CallLogManager.Reply() {
				public void on(Context app, JSONObject json) throws Exception {
					String text = json.optString("reason");
					// The reason is saved and shown only when result is "0" and the text is
					// non-empty. optString gives "" for a missing reason, while a missing result
					// makes getString throw out of on.
					if ("0".equals(json.getString("result")) && text.length() > 0) {
						PrefUtils.putString(app, "jkey_gift_msg", text);
						Toast.makeText(app, text, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		return true;
	}
}
