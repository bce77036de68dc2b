/*
 * Parses a system-message broadcast and, if the message is new, passes its fields to the dial
 * fragment's handler as message 7 under renamed Bundle keys.
 */
package com.gl.v100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.zalrara.base.fragment.KcDialFragment;

import org.json.JSONObject;

/**
 * 服务的系统消息 (action_sysmsg，JSON 在 "msg")：msg_id, content, msg1, btn_title, type, url, other。
 * 未读过的消息交给拨号页消息 7 (title, context, id, redirect_btn_text, redirect_type, redirect_target, url)。
 */
public class SysMsgReceiver extends BroadcastReceiver {
	private final KcDialFragment fragment;

	public SysMsgReceiver(KcDialFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// A missing extra or bad JSON throws here and is only logged.
			JSONObject json = new JSONObject(intent.getStringExtra("msg"));
			String id = json.optString("msg_id");
			String content = json.optString("content");
			// The message is dropped when result is present and not "0", when msg_id or content is
			// empty, when the id is already read, or when the handler is null; a missing result
			// counts as "0". Only the text after the last comma of msg_id is checked: "a,b,17"
			// checks "17", and an id with no comma checks the whole id.
			if (!"0".equals(json.optString("result", "0")) || id.length() == 0 || content.length() == 0
					|| fragment.isSysMsgRead(id.substring(id.lastIndexOf(',') + 1)) || fragment.handler == null) {
				return;
			}
			Bundle data = new Bundle();
			data.putString("id", id);
			data.putString("title", content);
			data.putString("context", json.optString("msg1"));
			// The button text has a default when btn_title is missing; other missing fields become
			// empty strings.
			data.putString("redirect_btn_text", json.optString("btn_title", "确定"));
			data.putString("redirect_type", json.optString("type"));
			data.putString("redirect_target", json.optString("url"));
			data.putString("url", json.optString("other"));
			Message msg = fragment.handler.obtainMessage(7);
			msg.setData(data);
			fragment.handler.sendMessage(msg);
		} catch (Exception e) {
			Logger.log("SysMsgReceiver", "bad system message: " + e);
		}
	}
}
