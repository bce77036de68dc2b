/*
 * Watches the SMS inbox through a ContentObserver. On each change it reads only the newest message
 * and skips it if that id was handled before. If codeOf finds a verification code, it sends
 * message 32 with the code to the handler given at construction. codeOf needs the body to contain
 * "验证码" and takes the first four-digit run not touching other digits.
 */
package com.zalrara.base.util;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalrara.base.application.KcApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信库：收到服务端带 4 位验证码的新短信时，向页面发消息 32，数据里 "code" 为验证码。
 */
public class ReceiverNoteObserver extends ContentObserver {
	/**
	 * The lookarounds reject digits inside longer runs, so a six-digit number does not match.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4})(?!\\d)");
	private final Handler handler;
	/**
	 * Id of the newest message already seen; -1 before the first change.
	 */
	private long lastId = -1;

	public ReceiverNoteObserver(Handler handler) {
		super(handler);
		this.handler = handler;
	}

	/** 服务端验证码短信里的 4 位码，不是则 null */
	public static String codeOf(String body) {
		if (body == null || !body.contains("验证码")) {
			return null;
		}
		Matcher m = CODE.matcher(body);
		return m.find() ? m.group(1) : null;
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor c = null;
		try {
			c = KcApplication.getContext().getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[]{"_id", "body"}, null, null, "date desc");
			// Change callbacks can fire several times for one message, and the id check stops the
			// same code from being sent twice.
			if (c == null || !c.moveToFirst() || c.getLong(c.getColumnIndex("_id")) == lastId) {
				return;
			}
			// Recorded before the body is checked, so a message without a code is not read again
			// either.
			lastId = c.getLong(c.getColumnIndex("_id"));
			String code = codeOf(c.getString(c.getColumnIndex("body")));
			if (code != null) {
				Message msg = handler.obtainMessage(32);
				Bundle b = new Bundle();
				b.putString("code", code);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				// The cursor is closed on every path, including early returns and exceptions.
				c.close();
			}
		}
	}
}
