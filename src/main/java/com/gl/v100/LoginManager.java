/*
 * Saves device details to preferences, checks for an upgrade through /config/upgrade, and runs the
 * TCP push link. login needs a stored user id; it replaces any current connection, sends a
 * KcLoginPacket and checks tcpsid every 100 ms for up to 5 s. Only when a sid arrives does it set
 * the two repeating alarms. sendHeartbeat sends on the shared connection from a new thread and
 * falls back to login when no link is up or the send fails. The connection is a static field, so
 * logout from any caller closes it for all.
 */
package com.gl.v100;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.os.SystemClock;

import com.zalrara.base.application.KcApplication;
import com.zalrara.base.dataprovider.KcUserConfig;
import com.zalrara.base.service.KcCoreService;
import com.zalrara.base.tcp.KcDataPack;
import com.zalrara.base.tcp.KcLoginPacket;
import com.zalrara.base.tcp.KcTcpConnection;

import org.json.JSONObject;

import java.util.Hashtable;
import java.util.UUID;

/** Device info, upgrade check and the TCP login/heartbeat of the push channel. */
public class LoginManager {
	private static final String TAG = "LoginManager";
	/**
	 * 3 minutes and 10 minutes in milliseconds: 180000 and 600000.
	 */
	static final long HEARTBEAT_MS = 3 * 60 * 1000L, ACTIVITY_MS = 10 * 60 * 1000L;
	private static KcTcpConnection connection;
	private String status = "";

	public void saveDeviceInfo(Context ctx) {
		// The device id is set once: ANDROID_ID, or a random UUID when that is null or empty;
		// model and OS version are rewritten on every call.
		if (PrefUtils.getString(ctx, "jkey_device_id").length() == 0) {
			String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			PrefUtils.putString(ctx, "jkey_device_id", id != null && id.length() > 0 ? id : UUID.randomUUID().toString());
		}
		PrefUtils.putString(ctx, "jkey_device_model", Build.MODEL);
		PrefUtils.putString(ctx, "jkey_os_version", Build.VERSION.RELEASE);
	}

	/** /config/upgrade: stores the upgrade url (empty = newest), its text, whether it is mandatory and the tips a day. */
	public void checkVersion(Context ctx) {
		Hashtable<String, String> p = new Hashtable<String, String>();
		try {
			// If the version name can't be read, an empty version is sent.
			p.put("version", ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
		} catch (Exception e) {
			p.put("version", "");
		}
		CallLogManager.ask(ctx, "/config/upgrade", "auto", p, new CallLogManager.Reply() {
			public void on(Context app, JSONObject json) throws Exception {
				// Any non-zero result keeps the previously stored upgrade values.
				if (!"0".equals(json.getString("result"))) return;
				PrefUtils.putString(app, "JKey_UpgradeUrl", json.optString("url"));
				PrefUtils.putString(app, "JKey_UpgradeInfo", json.optString("info"));
				PrefUtils.putString(app, "JKey_UpgradeMandatory", json.optString("mandatory"));
				PrefUtils.putString(app, "jkey_upgradetipsnumber", json.optString("tips_number"));
			}
		});
	}

	/** TCP login with KcLoginPacket; blocks up to 5 s for the sid. Call it off the main thread. */
	public boolean login() {
		Context ctx = KcApplication.getContext();
		// With no stored user id, no connection is attempted.
		if (KcUserConfig.getDataString(ctx, "PREFS_ID_OF_KC", "").length() == 0) return false;
		// Any earlier link is closed first, so only one connection is held.
		logout();
		KcTcpConnection cn = new KcTcpConnection();
		if (!cn.connect(ctx)) return false;
		connection = cn;
		// Clearing tcpsid means the wait below only ends on a sid from this login, not one left
		// from before.
		KcUserConfig.setData(ctx, "tcpsid", "");
		KcLoginPacket packet = new KcLoginPacket();
		packet.lordFunction = 0;
		packet.timeFunction = 1;
		if (!cn.send(packet)) return false;
		// 50 tries of 100 ms make up to 5 s; the loop stops early once tcpsid is non-empty or the
		// thread is interrupted.
		for (int i = 0; i < 50 && KcUserConfig.getDataString(ctx, "tcpsid", "").length() == 0; i++) {
			try {
				Thread.sleep(100); // real time: SystemClock.sleep only moves the host's clock on
			} catch (InterruptedException e) {
				break;
			}
		}
		boolean ok = KcUserConfig.getDataString(ctx, "tcpsid", "").length() > 0;
		// Alarms start only after a sid arrived.
		if (ok) startAlarms(ctx);
		return ok;
	}

	public static void logout() {
		if (connection != null) connection.shutdown("logout");
		connection = null;
	}

	static boolean isConnected() {
		return connection != null && connection.isConnected();
	}

	public void setStatus(String s) {
		status = s;
		Logger.log(TAG, "status: " + s);
	}

	public String getStatus() {
		return status;
	}

	/** Sends a heartbeat packet (lordFunction 0, timeFunction 2) off the main thread; logs in again when the link is down. */
	public void sendHeartbeat(final Context ctx) {
		// Sending, and possibly logging in again, happen on a new thread so the caller never
		// blocks on the network.
		new Thread() {
			public void run() {
				// A local copy, so a logout that nulls the field between the check and the send
				// can't change which connection is used.
				KcTcpConnection cn = connection;
				if (cn != null && cn.isConnected()) {
					JSONObject body = new JSONObject();
					try {
						body.put("uid", PrefUtils.getString(ctx, "PREFS_ID_OF_KC"));
					} catch (Exception e) {
					}
					// A successful send ends here; an absent link or a failed send falls through
					// to login.
					if (cn.send(new KcDataPack(0, 2, body.toString()))) return;
				}
				// The status records whether the fresh login succeeded.
				setStatus(login() ? "\u767b\u5f55\u6210\u529f" : "\u767b\u5f55\u5931\u8d25");
			}
		}.start();
	}

	/** Repeating heartbeat (AlarmReceiver) and link-check (AlarmActivityReceiver) alarms. */
	private static void startAlarms(Context ctx) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		long now = SystemClock.elapsedRealtime();
		// The heartbeat alarm wakes the device, with its first run one interval from now; the
		// link-check alarm uses ELAPSED_REALTIME, so it waits until the device is awake.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, now + HEARTBEAT_MS, HEARTBEAT_MS,
				pending(ctx, "com.zalrara.alarm.broadcastreceiver"));
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, now + ACTIVITY_MS, ACTIVITY_MS,
				pending(ctx, KcCoreService.KC_ACTION_ALARM_ACTIVITY));
	}

	private static PendingIntent pending(Context ctx, String action) {
		// setPackage limits the broadcast to this app's receivers.
		Intent i = new Intent(action).setPackage(ctx.getPackageName());
		// Both use request code 0, but their actions differ, so they stay two PendingIntents; a
		// later login matches the same ones, so setRepeating replaces the alarms instead of adding
		// more.
		return PendingIntent.getBroadcast(ctx, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
