package com.zalrara.base.common;

import android.content.Context;

import com.gl.v100.RequestManager;

import java.util.Hashtable;

/** Push-channel business helpers. */
public class KcBizUtil {
	/**
	 * Created when the class loads, so every caller shares one instance.
	 */
	private static final KcBizUtil instance = new KcBizUtil();

	public static KcBizUtil getInstance() {
		return instance;
	}

	/** Fetches a pushed message; the reply is broadcast as "action_sysmsg" (JSON in "msg") for the dial tab. */
	public void getPushMsg(Context ctx, String msgId) {
		Hashtable<String, String> p = new Hashtable<String, String>();
		// msgId goes out unchanged. Reply handling belongs to whoever listens for "action_sysmsg".
		p.put("msg_id", msgId);
		RequestManager.getInstance().request(ctx, "/push/msg", "auto", p, "action_sysmsg");
	}
}
