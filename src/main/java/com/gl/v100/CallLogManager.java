package com.gl.v100;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrara.base.application.KcApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;

/** 通话记录存储 (SQLite)，以及登录后的统计/用户信息等请求。 */
public class CallLogManager {
	private static final String TAG = "CallLogManager";
	private static final long KEEP_DAYS = 90;
	private static CallLogManager instance;
	/**
	 * Makes each reply action unique, so two requests to the same api never receive each other's
	 * replies.
	 */
	private static int seq;
	private ArrayList<CallLogData> logs;
	private DbHelper db;

	/** Reply of a one-shot request: the service's JSON. */
	interface Reply {
		void on(Context ctx, JSONObject json) throws Exception;
	}

	public static synchronized CallLogManager getInstance() {
		if (instance == null) instance = new CallLogManager();
		return instance;
	}

	/** 返回键退出前: 登录时上传未上传的通话记录。 */
	public static void handleBackKey(Context ctx) {
		if (loggedIn(ctx)) getInstance().uploadRecords(ctx);
	}

	static boolean loggedIn(Context ctx) {
		// Logged in means a non-empty stored id.
		return PrefUtils.getString(ctx, "PREFS_ID_OF_KC").length() > 0;
	}

	/** Sends api and hands the JSON reply to reply once (receiver on the application context). */
	static void ask(Context ctx, String api, String auth, Hashtable<String, String> params, final Reply reply) {
		// The receiver is registered on the application context, so it outlives the calling
		// screen.
		final Context app = ctx.getApplicationContext();
		// For example, api "/user/info" with seq 5 gives "com.fourcall.reply.user.info.5".
		String action = "com.fourcall.reply" + api.replace('/', '.') + "." + (++seq);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				try {
					// Unregistering first means each receiver handles at most one reply; a failure
					// to unregister is ignored.
					app.unregisterReceiver(this);
				} catch (Exception e) {
				}
				try {
					// A missing msg, bad JSON or an exception thrown by the reply is only logged.
					// A null reply means no handling.
					if (reply != null) reply.on(app, new JSONObject(intent.getStringExtra("msg")));
				} catch (Exception e) {
					Logger.log(TAG, "reply: " + e);
				}
			}
		}, new IntentFilter(action));
		RequestManager.getInstance().request(app, api, auth, params, action);
	}

	private static Hashtable<String, String> params(String... kv) {
		Hashtable<String, String> t = new Hashtable<String, String>();
		// Reads key/value pairs. A trailing key without a value is dropped and null values become
		// "": params("a", null, "b") gives {a=""}.
		for (int i = 0; i + 1 < kv.length; i += 2) t.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return t;
	}

	private synchronized SQLiteDatabase db(Context ctx) {
		// One helper on the application context for the whole process.
		if (db == null) db = new DbHelper(ctx.getApplicationContext());
		return db.getWritableDatabase();
	}

	static String digits(String number) {
		if (number == null) return "";
		String d = number.replaceAll("[^0-9]", "");
		// Keeps digits only and drops a leading 86 only from 13-digit results: "+86 138-0000-0000"
		// gives "13800000000", while "86123" stays as it is.
		return d.startsWith("86") && d.length() == 13 ? d.substring(2) : d;
	}

	// ---------------- call log ----------------

	/** Reads the store into groups per number (newest first) and puts them into ContactCache.callLogs. */
	@SuppressWarnings("unchecked")
	public synchronized void loadCallLog(Context ctx) {
		// LinkedHashMap keeps the groups in the order of their newest record, because rows arrive
		// newest first.
		LinkedHashMap<String, CallLogData> groups = new LinkedHashMap<String, CallLogData>();
		// id DESC breaks ties between calls with the same time, so the later insert comes first.
		Cursor c = db(ctx).query("calllog", null, null, null, null, null, "call_time DESC, id DESC");
		try {
			while (c.moveToNext()) {
				CallLogRecord r = new CallLogRecord();
				r.recordId = c.getLong(c.getColumnIndex("id"));
				// Also fills the called* fields, so a record read back carries both sets of
				// fields.
				r.name = r.calledName = c.getString(c.getColumnIndex("name"));
				r.phoneNumber = r.calledNumber = c.getString(c.getColumnIndex("number"));
				r.location = r.localName = c.getString(c.getColumnIndex("location"));
				r.callTime = c.getLong(c.getColumnIndex("call_time"));
				r.duration = c.getString(c.getColumnIndex("duration"));
				r.callType = c.getString(c.getColumnIndex("call_type"));
				r.status = c.getInt(c.getColumnIndex("status"));
				r.fee = c.getString(c.getColumnIndex("fee"));
				// Grouped by normalized number, so differently written forms of one number share a
				// group.
				String key = digits(r.phoneNumber);
				CallLogData d = groups.get(key);
				if (d == null) groups.put(key, d = new CallLogData());
				d.getRecords().add(r);
			}
		} finally {
			c.close();
		}
		// logs is replaced rather than changed in place, so lists handed out earlier stay as they
		// were. ContactCache.callLogs is refilled in place.
		logs = new ArrayList<CallLogData>(groups.values());
		ContactCache.callLogs.clear();
		ContactCache.callLogs.addAll(logs);
		AppConfig.callLogLoaded = true;
	}

	public synchronized ArrayList<CallLogData> getCallLogs(Context ctx) {
		// The first call loads on the caller's thread.
		if (logs == null) loadCallLog(ctx);
		return logs;
	}

	/** The records of one number, or null when it has none. */
	public synchronized CallLogData getCallLog(String number) {
		String key = digits(number);
		for (CallLogData d : getCallLogs(KcApplication.getContext())) {
			// An empty key matches no group.
			if (key.length() > 0 && key.equals(digits(d.getFirstRecord().phoneNumber))) return d;
		}
		return null;
	}

	public void addRecord(Context ctx, CallLogRecord r) {
		// The display fields are copied from the called* fields only when unset, and a zero call
		// time becomes now.
		if (r.name == null) r.name = r.calledName;
		if (r.phoneNumber == null) r.phoneNumber = r.calledNumber;
		if (r.location == null) r.location = r.localName;
		if (r.callTime == 0) r.callTime = System.currentTimeMillis();
		ContentValues v = new ContentValues();
		v.put("name", r.name);
		v.put("number", r.phoneNumber);
		v.put("location", r.location);
		v.put("call_time", r.callTime);
		v.put("duration", r.duration);
		v.put("call_type", r.callType);
		v.put("status", r.status);
		v.put("fee", r.fee);
		// New records start as not uploaded, and uploadRecords picks them up.
		v.put("uploaded", 0);
		r.recordId = db(ctx).insert("calllog", null, v);
		// Every insert reloads all groups, then broadcasts inside this package that the call log
		// changed.
		loadCallLog(ctx);
		ctx.sendBroadcast(new Intent("com.fourcall.show.calllog").setPackage(ctx.getPackageName()));
	}

	public void clearCallLog(Context ctx) {
		db(ctx).delete("calllog", null, null);
		loadCallLog(ctx);
	}

	public void deleteCallLog(Context ctx, String number) {
		// Matches the stored number text exactly, not the normalized digits, so other spellings of
		// the number remain.
		db(ctx).delete("calllog", "number = ?", new String[] { number });
		loadCallLog(ctx);
	}

	/** 我的页面: 在后台重新读取通话记录。 */
	public void refreshRecords(Context ctx) {
		final Context app = ctx.getApplicationContext();
		// loadCallLog is synchronized, so this thread waits for any load already running.
		new Thread() {
			public void run() {
				loadCallLog(app);
			}
		}.start();
	}

	/** Uploads the records not uploaded yet (/calllog/upload, records = JSON array). */
	public void uploadRecords(final Context ctx) {
		final ArrayList<Long> ids = new ArrayList<Long>();
		JSONArray arr = new JSONArray();
		// Oldest first.
		Cursor c = db(ctx).query("calllog", null, "uploaded = ?", new String[] { "0" }, null, null, "call_time");
		try {
			while (c.moveToNext()) {
				JSONObject o = new JSONObject();
				o.put("number", c.getString(c.getColumnIndex("number")));
				o.put("name", c.getString(c.getColumnIndex("name")));
				o.put("time", c.getLong(c.getColumnIndex("call_time")));
				o.put("duration", c.getString(c.getColumnIndex("duration")));
				o.put("fee", c.getString(c.getColumnIndex("fee")));
				arr.put(o);
				ids.add(c.getLong(c.getColumnIndex("id")));
			}
		} catch (Exception e) {
			Logger.log(TAG, "upload: " + e);
		} finally {
			c.close();
		}
		// With nothing pending, no request is made.
		if (ids.isEmpty()) return;
		ask(ctx, "/calllog/upload", "uid", params("records", arr.toString()), new Reply() {
			public void on(Context app, JSONObject json) throws Exception {
				// Only the ids of this batch are marked, and only on result "0"; otherwise they
				// stay 0 and are sent again next time.
				if (!"0".equals(json.getString("result"))) return;
				ContentValues v = new ContentValues();
				v.put("uploaded", 1);
				for (Long id : ids) db(app).update("calllog", v, "id = ?", new String[] { String.valueOf(id) });
			}
		});
	}

	/** 登录后: 删除 90 天前的通话记录。 */
	public void cleanCallRecords(Context ctx) {
		// 90 days is 90 * 24 * 3600 * 1000 = 7,776,000,000 ms, which needs long arithmetic to
		// avoid int overflow.
		long before = System.currentTimeMillis() - KEEP_DAYS * 24L * 3600 * 1000;
		db(ctx).delete("calllog", "call_time < ?", new String[] { String.valueOf(before) });
		loadCallLog(ctx);
	}

	/** 登录后: 清除已统计的短信邀请计数。 */
	public void cleanSmsRecords(Context ctx) {
		PrefUtils.putInt(ctx, "jkey_sms_invite_count", 0);
		PrefUtils.putString(ctx, "jkey_sms_invite_numbers", "");
	}

	// ---------------- requests ----------------

	/** 系统消息: the reply goes to the dial tab as "action_sysmsg". */
	public void requestSysMsg(Context ctx) {
		RequestManager.getInstance().request(ctx, "/sys/msg", "auto",
				params("read_id", PrefUtils.getString(ctx, "ReadSysMsgID")), "action_sysmsg");
	}

	public void uploadPushMsgId(Context ctx, String msgId) {
		if (msgId == null || msgId.length() == 0) return;
		ask(ctx, "/push/ack", "uid", params("msg_id", msgId), new Reply() {
			public void on(Context app, JSONObject json) throws Exception {
				// The stored push id is cleared only after the service acknowledges it.
				if ("0".equals(json.getString("result"))) PrefUtils.putString(app, "jkey_getpushmsgid", "");
			}
		});
	}

	public void requestVerifyCode(Context ctx, String api, String phone, String action) {
		RequestManager.getInstance().request(ctx, api, "auto", params("phone", phone), action);
	}

	public void notifySmsSent(Context ctx, String type) {
		RequestManager.getInstance().request(ctx, "/account/sms_sent", "auto",
				params("type", type, "phone", PrefUtils.getString(ctx, "PREFS_PHONE_NUMBER")), "action.mo_rb");
	}

	/** 绑定页面打开前: 短信绑定/注册所需的服务号码未保存时向服务查询。 */
	public void prepare(Context ctx) {
		if (PrefUtils.getString(ctx, "JKEY_SENDNOTESERVICESPHONE").length() == 0) requestUserInfo(ctx);
	}

	public void recordInstall(Context ctx, String kind) {
		ask(ctx, "/stat/install", kind, params("ptype", android.os.Build.MODEL, "device_id",
				PrefUtils.getString(ctx, "jkey_device_id")), new Reply() {
			public void on(Context app, JSONObject json) throws Exception {
				if ("0".equals(json.getString("result"))) PrefUtils.putBoolean(app, "recordinstall_with_uid", false);
			}
		});
	}

	public void recordUploadTimes(Context ctx) {
		// The login count is saved before the request and is not rolled back if the request fails.
		final int times = PrefUtils.getInt(ctx, "jkey_login_times", 0) + 1;
		PrefUtils.putInt(ctx, "jkey_login_times", times);
		ask(ctx, "/stat/login_times", "uid", params("times", String.valueOf(times)), null);
	}

	/** /user/info: stores balance, phone, invite count, the new-message count and flag, the invite share contents, the free-money and the recharge settings. */
	public void requestUserInfo(Context ctx) {
		ask(ctx, "/user/info", "auto", null, new Reply() {
			public void on(Context app, JSONObject json) throws Exception {
				if (!"0".equals(json.getString("result"))) return;
				PrefUtils.putString(app, "total_balance", json.optString("balance"));
				if (json.optString("phone").length() > 0) {
					PrefUtils.putString(app, "PREFS_PHONE_NUMBER", json.optString("phone"));
				}
				String invite = json.optString("invite_number", "0");
				// Compared with jkey_invite_old_number, which this method never writes; grew
				// drives the red mark broadcast at the end.
				boolean grew = parse(invite) > PrefUtils.getInt(app, "jkey_invite_old_number", 0);
				PrefUtils.putString(app, "jkey_invite_number", invite);
				PrefUtils.putString(app, "jkey_freemoney_show", json.optString("freemoney_show"));
				PrefUtils.putString(app, "jkey_freemoney_hosturl", json.optString("freemoney_hosturl"));
				// The title and feedback url keep their old values when the reply lacks them; most
				// other fields are overwritten, with "" when absent.
				if (json.has("freemoney_title")) PrefUtils.putString(app, "jkey_freemoney_title", json.optString("freemoney_title"));
				if (json.has("feedback_url")) PrefUtils.putString(app, PrefUtils.KEY_FEEDBACK_URL, json.optString("feedback_url"));
				// A missing or non-numeric rn_list_num stores 0.
				PrefUtils.putInt(app, "jkey_richmessage_list_no", parse(json.optString("rn_list_num")));
				PrefUtils.putBoolean(app, "kc_is_new_richmessage", "true".equals(json.optString("is_new_richmessage")));
				for (String k : new String[] { "friend_invite", "friend_detail", "weixin_share_content", "weixinquan_share_content", "qqdx_share_content", "tdcode_share_content" })
					if (json.has(k)) PrefUtils.putString(app, k, json.optString(k));
				if (json.optString("sms_number").length() > 0) PrefUtils.putString(app, "JKEY_SENDNOTESERVICESPHONE", json.optString("sms_number"));
				PrefUtils.putString(app, "RechargeGoodsInfo", json.optString("recharge_goods"));
				PrefUtils.putString(app, "JKEY_AD_CONFIG_400401", json.optString("ad_config"));
				PrefUtils.putString(app, "recharge_shop_url", json.optString("recharge_shop_url"));
				PrefUtils.putString(app, "on_show_shop", json.optString("on_show_shop"));
				app.sendBroadcast(new Intent("action_recharge_update_shop").setPackage(app.getPackageName()));
				app.sendBroadcast(new Intent("action_my_show_red").putExtra("show", grew).setPackage(app.getPackageName()));
			}
		});
	}

	/**
	 * Null, blank or non-numeric input gives 0.
	 */
	static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context ctx) {
			// onUpgrade does nothing, so raising the version leaves the existing table unchanged.
			super(ctx, "kc_calllog.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase d) {
			d.execSQL("CREATE TABLE calllog (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT, location TEXT,"
					+ " call_time INTEGER, duration TEXT, call_type TEXT, status INTEGER, fee TEXT, uploaded INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase d, int o, int n) {
		}
	}
}
