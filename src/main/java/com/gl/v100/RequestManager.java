/*
 * Sends signed form POSTs to the service and reports each reply as a broadcast. sendRequest builds
 * the body on the caller's thread and posts it on a new thread. It then returns to the main looper
 * to broadcast the JSON under the given action, limited to this app's package. Each reply is a
 * JSON object with a result field: replies that lack one, and non-JSON replies, get -98, while
 * network errors get FAIL_JSON with -99. The singleton is created lazily under the class lock.
 */
package com.gl.v100;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

/**
 * 服务请求：后台线程 POST 到 AppConfig.getServiceUrl(ctx)+api，回到主线程以 action 广播，JSON 放在 extra "msg"。
 */
public class RequestManager {
	/** 签名密钥（服务端用同一个） */
	public static final String SIGN_KEY = "kc_sign_2014";
	public static final String FAIL_JSON = "{\"result\":\"-99\",\"reason\":\"网络连接失败，请检查网络\"}";
	private static RequestManager instance;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	public void request(Context ctx, String api, String auth, Hashtable<String, String> params, String action) {
		sendRequest(ctx, api, auth, params, action);
	}

	public void sendRequest(Context ctx, String api, String auth, Hashtable<String, String> params, final String action) {
		// Falls back to the given context only when it has no application context.
		final Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		final String url = AppConfig.getServiceUrl(app) + api;
		final String body = buildSignedParams(app, params, auth);
		new Thread(new Runnable() {
			public void run() {
				final String json = post(url, body);
				mainHandler.post(new Runnable() {
					public void run() {
						app.sendBroadcast(new Intent(action).putExtra("msg", json).setPackage(app.getPackageName()));
					}
				});
			}
		}, "kc-request").start();
	}

	/** 返回参数串：调用者的参数，加上 uid/pwd（按 auth）、ts 和 sign */
	public String buildSignedParams(Context ctx, Hashtable<String, String> params, String auth) {
		TreeMap<String, String> all = new TreeMap<String, String>();
		if (params != null) {
			all.putAll(params);
		}
		String uid = PrefUtils.getString(ctx, "PREFS_ID_OF_KC", "");
		// auth "uid" always adds the password, "auto" adds it only when a uid is stored, and any
		// other value sends none. A stored uid is added whenever the caller did not give one.
		boolean user = "uid".equals(auth) || ("auto".equals(auth) && uid != null && uid.length() > 0);
		if (uid != null && uid.length() > 0 && !all.containsKey("uid")) {
			all.put("uid", uid);
		}
		if (user && !all.containsKey("pwd")) {
			all.put("pwd", PasswordCodec.encode(PrefUtils.getString(ctx, "PREFS_PASSWORD_OF_KC", "")));
		}
		// The timestamp is in seconds and is part of the signed text.
		all.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
		String query = join(all);
		// The TreeMap sorts the keys, so {b=2, a=1} with no stored uid becomes
		// a=1&b=2&ts=<seconds>, followed by &sign= and the digest of that text.
		return query + "&sign=" + sign(query);
	}

	/** 已排序参数串的签名，服务端以同样方式校验 */
	public static String sign(String sortedQuery) {
		try {
			// MD5 of the sorted query plus "&key=" and SIGN_KEY, written as 32 lowercase hex
			// digits; any failure yields an empty signature.
			byte[] d = MessageDigest.getInstance("MD5").digest((sortedQuery + "&key=" + SIGN_KEY).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String join(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : map.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys and values are URL-encoded as UTF-8 and null values become empty, so the
				// signed text matches the body that is sent.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (Exception ignored) {
		}
		return sb.toString();
	}

	private String post(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// For status 400 and above the error stream is read, so error bodies are still parsed
			// as JSON.
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// A null stream leaves the buffer empty; parsing the empty text then fails and yields
			// the -98 reply.
			for (int n; in != null && (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			String text = buf.toString("UTF-8");
			JSONObject jo = new JSONObject(text);
			if (!jo.has("result")) {
				jo.put("result", "-98").put("reason", "服务器异常，请稍后再试！");
			}
			return jo.toString();
		} catch (org.json.JSONException e) {
			return "{\"result\":\"-98\",\"reason\":\"服务器异常，请稍后再试！\"}";
		} catch (Exception e) {
			Logger.log("RequestManager", url + " " + e);
			return FAIL_JSON;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
