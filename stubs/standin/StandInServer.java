/*
 * Stand-in for the app's sign-in/billing service (HTTP API) and its TCP push server.
 * One small in-memory program for runs and tests: accounts, sent codes, balances, caller-ID status,
 * messages, feedback and call-backs. Start: java standin.StandInServer [httpPort] [tcpPort].
 */
package standin;

import com.gl.v100.AppConfig;
import com.gl.v100.CipherUtils;
import com.gl.v100.PasswordCipher;
import com.gl.v100.PasswordCodec;
import com.gl.v100.RequestManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.*;
import java.net.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;

public class StandInServer {
	/** 一个账号的状态 */
	public static class Account {
		public String uid, password, phone = "", cidRenewal = "";
		public double basic, gift;
		public int cidStatus, cidFlag, invites, logins, calllogs, msgsFetched;
		public boolean logged, bound, giftTaken;
		public final List<String> pendingPush = new ArrayList<String>();
	}

	private static final Set<String> AUTH_PATHS = new HashSet<String>(Arrays.asList("/user/bind_req", "/user/bind_phone",
			"/user/wallet", "/user/info", "/user/show_num", "/bounty/count", "/bounty/gift", "/rnms/msg_list", "/contacts/info",
			"/call/callback", "/user/feedback", "/push/ack", "/calllog/upload", "/stat/login_times"));
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, JSONObject> pushMsgs = new LinkedHashMap<String, JSONObject>();
	private final List<JSONObject> richMsgs = new ArrayList<JSONObject>();
	public final List<String> feedbacks = new ArrayList<String>(), callbacks = new ArrayList<String>();
	private final Map<String, OutputStream> online = new HashMap<String, OutputStream>();
	private final Random random = new Random();
	private String upgradeUrl = "", upgradeInfo = "", upgradeMandatory = "0";
	private int nextUid = 80000001, nextMsg = 1;
	private HttpServer http;
	private ServerSocket tcp;
	private volatile boolean running = true;

	public static StandInServer start(int httpPort, int tcpPort) throws IOException {
		StandInServer s = new StandInServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		s.http.createContext("/", s::handle);
		s.http.setExecutor(Executors.newCachedThreadPool());
		s.http.start();
		s.tcp = new ServerSocket(tcpPort, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(s::acceptLoop, "standin-tcp");
		t.setDaemon(true);
		t.start();
		return s;
	}

	public int httpPort() { return http.getAddress().getPort(); }
	public int tcpPort() { return tcp.getLocalPort(); }
	public String baseUrl() { return "http://127.0.0.1:" + httpPort(); }

	public void stop() {
		running = false;
		http.stop(0);
		try { tcp.close(); } catch (IOException ignored) { }
		synchronized (this) {
			for (OutputStream o : online.values()) try { o.close(); } catch (IOException ignored) { }
			online.clear();
		}
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080, args.length > 1 ? Integer.parseInt(args[1]) : 18081);
		System.out.println(s.baseUrl() + "  push 127.0.0.1:" + s.tcpPort());
	}

	// ---- hooks for tests and runs ----
	public synchronized String lastCode(String phone) { return codes.get(phone); }
	public synchronized Account account(String uidOrPhone) { return find(uidOrPhone); }
	/** 建一个已绑定手机的账号，返回 uid */
	public synchronized String addAccount(String phone, String password, double balance) {
		Account a = create(phone, password);
		a.basic = balance;
		return a.uid;
	}
	public synchronized void setBalance(String uid, double basic, double gift) { Account a = find(uid); a.basic = basic; a.gift = gift; }
	public synchronized void setInvites(String uid, int n) { find(uid).invites = n; }
	/** 消息中心的一条富消息 */
	public synchronized void addMessage(String title, String content) {
		JSONObject m = new JSONObject();
		int id = nextMsg++;
		put(m, "msg_id", String.valueOf(id), "sort_id", String.valueOf(id), "title", title, "content", content, "time", now("yyyy-MM-dd HH:mm"));
		richMsgs.add(m);
	}
	/** 推送/系统消息：uid 为 null 时是所有人的系统消息；在线的账号立刻收到消息号 */
	public synchronized String addPushMessage(String uid, String content, String msg1, String btnTitle, String type, String url) {
		String id = String.valueOf(nextMsg++);
		JSONObject m = new JSONObject();
		put(m, "msg_id", id, "content", content, "msg1", msg1, "btn_title", btnTitle, "type", type, "url", url, "other", "");
		put(m, "uid", uid == null ? "" : uid);
		pushMsgs.put(id, m);
		if (uid != null) {
			find(uid).pendingPush.add(id);
			OutputStream o = online.get(uid);
			if (o != null) send(o, 6, 0, "{\"msg_id\":\"" + id + "\"}");
		}
		return id;
	}
	public synchronized void setUpgrade(String url, String info, boolean mandatory) { upgradeUrl = url; upgradeInfo = info; upgradeMandatory = mandatory ? "force" : "0"; }

	// ---- HTTP ----
	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
		parse(buf.toString("UTF-8"), p);
		String path = ex.getRequestURI().getPath(), body, type = "application/json; charset=utf-8";
		try {
			if (path.startsWith("/page/") || path.startsWith("/pay/") || path.startsWith("/shop") || path.startsWith("/freemoney/") || path.startsWith("/invite/")) {
				type = "text/html; charset=utf-8";
				body = page(path, p);
			} else {
				body = api(path, p).toString();
			}
		} catch (Refusal r) {
			body = err(r.result, r.getMessage()).toString();
		} catch (Exception e) {
			body = err("-1", "服务器异常：" + e).toString();
		}
		byte[] out = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private synchronized JSONObject api(String path, Map<String, String> p) throws Exception {
		if (p.containsKey("sign")) {
			TreeMap<String, String> t = new TreeMap<String, String>(p);
			String sign = t.remove("sign");
			if (!sign.equals(RequestManager.sign(RequestManager.join(t)))) return err("-5", "签名错误");
		}
		switch (path) {
		case "/account/reg_validate": {
			String phone = need(p, "phone");
			if (!isMobile(phone)) return err("-1", "请输入正确的11位手机号码");
			return sendCode(phone);
		}
		case "/user/find_pwd": {
			String phone = need(p, "phone");
			if (find(phone) == null) return err("-4", "该手机号未注册");
			return sendCode(phone);
		}
		case "/account/nobind_reg": {
			String phone = need(p, "phone");
			checkCode(phone, need(p, "code"));
			Account known = find(phone);
			// 已注册的手机号凭验证码登录原账号
			if (known != null) return ok("登录成功", "uid", known.uid, "password", CipherUtils.encode(known.password, AppConfig.passwordKey));
			String pw = String.valueOf(100000 + random.nextInt(900000));
			Account a = create(phone, pw);
			a.gift = 1.0;
			addPushMessage(a.uid, "欢迎注册，赠送的1元话费已到账", "注册成功", "知道了", "0", "");
			return ok("注册成功", "uid", a.uid, "password", CipherUtils.encode(pw, AppConfig.passwordKey));
		}
		case "/account/nobind_login": {
			Account a = find(need(p, "account"));
			if (a == null || !a.password.equals(PasswordCodec.decrypt(need(p, "passwd")))) return err("-4", "账号或密码错误");
			boolean first = !a.logged;
			a.logged = true;
			return ok("登录成功", "uid", a.uid, "check", String.valueOf(a.bound), "mobile", a.phone,
					"msg1", first ? "新用户注册赠送1元话费，绑定手机再送话费" : "", "msg2", a.bound ? "" : "绑定手机号，找回密码更方便", "firstreg", String.valueOf(first));
		}
		case "/user/reset_pwd": {
			String phone = need(p, "phone");
			checkCode(phone, need(p, "code"));
			String pw = PasswordCodec.decrypt(need(p, "password"));
			if (pw.length() < 6 || pw.length() > 16) return err("-6", "密码长度为6-16位");
			Account a = find(phone);
			if (a == null) return err("-4", "该手机号未注册");
			a.password = pw;
			return ok("密码修改成功", "uid", a.uid);
		}
		case "/config/upgrade": return ok("", "url", upgradeUrl, "info", upgradeInfo, "mandatory", upgradeMandatory, "tips_number", "1");
		case "/stat/install": return ok("");
		case "/sys/msg": {
			int read = toInt(p.get("read_id"));
			JSONObject last = null;
			for (JSONObject m : pushMsgs.values()) if (m.getString("uid").isEmpty() && toInt(m.getString("msg_id")) > read) last = m;
			return last == null ? err("1", "没有新消息") : withResult(last);
		}
		case "/push/msg": {
			JSONObject m = pushMsgs.get(need(p, "msg_id"));
			return m == null ? err("-7", "消息不存在") : withResult(m);
		}
		case "/account/sms_sent": return ok("短信已提交，请稍候", "type", need(p, "type"));
		}
		// 以下要求登录（uid + pwd）
		if (!AUTH_PATHS.contains(path)) return err("-404", "未知接口：" + path);
		String uid = p.get("uid");
		if (uid == null || uid.isEmpty()) return err("-10", "缺少参数：uid");
		Account a = accounts.get(uid);
		if (a == null || !a.password.equals(PasswordCodec.decrypt(p.get("pwd") == null ? "" : p.get("pwd")))) return err("-4", "账号不存在或密码错误");
		switch (path) {
		case "/user/bind_req": {
			String phone = need(p, "phone");
			if (!isMobile(phone)) return err("-1", "请输入正确的11位手机号码");
			Account o = find(phone);
			if (o != null && o != a) return err("-2", "该手机号已被其他账号绑定");
			return sendCode(phone);
		}
		case "/user/bind_phone": {
			String phone = need(p, "phone").replace(" ", "");
			checkCode(phone, need(p, "code"));
			Account o = find(phone);
			if (o != null && o != a) return err("-2", "该手机号已被其他账号绑定");
			boolean first = !a.bound;
			if (first) a.gift += 1.0;
			a.phone = phone;
			a.bound = true;
			return ok("绑定成功", "msg1", first ? "绑定成功，赠送1元话费" : "", "firstbind", String.valueOf(first));
		}
		case "/user/wallet": {
			JSONArray pk = new JSONArray();
			if (a.cidStatus == 1) pk.put(put(new JSONObject(), "packagename", "来电显示", "call_time", "0", "eff_time", now("yyyy-MM-dd"), "exp_time", a.cidRenewal));
			return ok("", "basicbalance", money(a.basic), "giftbalance", money(a.gift), "balance", money(a.basic + a.gift),
					"valid_date", a.basic + a.gift > 0 ? later(365) : "", "vip_validtime", "", "calltime", String.valueOf((int) ((a.basic + a.gift) / 0.1)),
					"balance_info", "通话每分钟0.1元，赠送余额先于基本余额使用", "packagelist", pk);
		}
		case "/user/info": {
			String link = baseUrl() + "/invite/reg?from=" + a.uid, text = "邀请你来免费打电话，注册就送话费：" + link;
			int unread = unfetched(a);
			return ok("", "balance", money(a.basic + a.gift), "phone", a.phone, "invite_number", String.valueOf(a.invites),
					"freemoney_show", "yes", "freemoney_title", "免费领钱", "freemoney_hosturl", baseUrl() + "/freemoney", "sms_number", "10690000",
					"recharge_goods", goods(), "recharge_shop_url", baseUrl() + "/shop", "on_show_shop", "yes",
					"ad_config", new JSONArray().put(put(new JSONObject(), "title", "手机商城", "url", baseUrl() + "/shop")),
					"feedback_url", baseUrl() + "/page/feedback", "rn_list_num", String.valueOf(unread), "is_new_richmessage", String.valueOf(unread > 0),
					"friend_invite", link, "friend_detail", "好友通过您的邀请链接注册，您得1元话费<br>" + link, "weixin_share_content", text,
					"weixinquan_share_content", text, "qqdx_share_content", text, "tdcode_share_content", baseUrl() + "/invite/qr?uid=" + a.uid);
		}
		case "/user/show_num": return showNum(a, need(p, "operate"));
		case "/bounty/count": return ok("", "invite_number", String.valueOf(a.invites));
		case "/bounty/gift": {
			if (a.giftTaken) return err("1", "礼包已领取");
			a.giftTaken = true;
			a.gift += 0.5;
			return ok("领取礼包0.5元", "gift", "0.5");
		}
		case "/rnms/msg_list": {
			int after = toInt(p.get("sort_id"));
			JSONArray list = new JSONArray();
			for (JSONObject m : richMsgs) if (toInt(m.getString("sort_id")) > after) list.put(m);
			for (JSONObject m : richMsgs) a.msgsFetched = Math.max(a.msgsFetched, toInt(m.getString("sort_id")));
			return ok("", "group_id", "1", "list", list);
		}
		case "/contacts/info": return ok("", "contacts_num", "0", "backup_time", "");
		case "/call/callback": {
			String callee = need(p, "callee");
			if (!a.bound) return err("-3", "请先绑定手机号");
			if (a.basic + a.gift <= 0) return err("-2", "余额不足，请先充值");
			callbacks.add(a.phone + ">" + callee);
			return ok("回拨成功，请注意接听来电", "callee", callee);
		}
		case "/user/feedback": {
			String content = need(p, "content");
			if (content.trim().isEmpty()) return err("-10", "请输入反馈内容");
			feedbacks.add(content + " | " + (p.get("contact") == null ? "" : p.get("contact")));
			return ok("提交成功");
		}
		case "/push/ack": a.pendingPush.remove(need(p, "msg_id")); return ok("");
		case "/calllog/upload": a.calllogs += new JSONArray(need(p, "records")).length(); return ok("", "count", String.valueOf(a.calllogs));
		case "/stat/login_times": a.logins++; return ok("");
		}
		return err("-404", "未知接口：" + path);
	}

	/** 出售的套餐（充值页 /pay/recharge 认的 goods_id），sort_id 为排列次序 */
	private static JSONArray goods() {
		String[] keys = {"bid", "goods_id", "recommend_flag", "name", "des", "price", "buy_limit", "goods_type", "total_flag", "convert_price", "pure_name", "present"};
		JSONArray list = new JSONArray();
		for (int i = 0; i < AppConfig.DEFAULT_GOODS.length; i++) {
			JSONObject g = put(new JSONObject(), "sort_id", i + 1);
			for (int k = 0; k < keys.length; k++) put(g, keys[k], AppConfig.DEFAULT_GOODS[i][k]);
			list.put(g);
		}
		return list;
	}

	private JSONObject showNum(Account a, String op) throws Exception {
		if ("open".equals(op)) {
			if (a.cidStatus != 1) {
				if (a.basic + a.gift < 5) return err("-1", "余额不足，开通来电显示需要5元/月");
				if (a.gift >= 5) a.gift -= 5; else { a.basic -= 5 - a.gift; a.gift = 0; }
				a.cidStatus = 1;
				a.cidRenewal = later(30);
			}
			a.cidFlag = 2;
		} else if ("stop".equals(op) || "cancel".equals(op) || "recover".equals(op)) {
			if (a.cidStatus != 1) return err("-2", "来电显示未开通");
			if ("stop".equals(op)) a.cidStatus = 0;
			a.cidFlag = "recover".equals(op) ? 2 : "cancel".equals(op) ? 1 : 0; // 续订：1 关，2 开
		} else if (!"search".equals(op)) {
			return err("-6", "不支持的操作：" + op);
		}
		return ok("", "status", String.valueOf(a.cidStatus), "flag", String.valueOf(a.cidFlag), "renewal_time", a.cidRenewal);
	}

	/** 账号还没取走的消息中心消息条数 */
	private int unfetched(Account a) throws Exception {
		int n = 0;
		for (JSONObject m : richMsgs) if (toInt(m.getString("sort_id")) > a.msgsFetched) n++;
		return n;
	}

	private String page(String path, Map<String, String> p) {
		String uid = p.get("uid") == null ? "" : p.get("uid");
		Account a;
		synchronized (this) { a = accounts.get(uid); }
		if (path.startsWith("/freemoney/")) {
			String[] names = {"index.action", "help.html", "me.html"}, titles = {"免费领钱", "领钱帮助", "我的收益"};
			int i = Arrays.asList(names).indexOf(path.substring(11));
			if (i < 0) return html("页面不存在", "没有这个页面");
			if (i == 0 && a != null && p.containsKey("userpwd") && !a.password.equals(PasswordCipher.decrypt(p.get("userpwd"), AppConfig.cipherKey))) a = null;
			String who = a == null ? "请先登录" : "账号 " + a.uid + "，已邀请 " + a.invites + " 人，余额 " + money(a.basic + a.gift) + " 元";
			String q = "?uid=" + uid;
			return html(titles[i], "<p>" + who + "</p><a href=\"" + names[(i + 1) % 3] + q + "\">" + titles[(i + 1) % 3] + "</a> "
					+ "<a href=\"gldx://share?text=" + enc("邀请你来免费打电话：" + baseUrl() + "/invite/qr?uid=" + uid) + "\">分享</a>");
		}
		if (path.startsWith("/pay/recharge") || path.startsWith("/pay/confirm")) {
			String[] g = null;
			for (String[] x : AppConfig.DEFAULT_GOODS) if (x[1].equals(p.get("goods_id"))) g = x;
			if (g == null) return html("充值", "商品不存在");
			if (a == null) return html("充值", "请先登录");
			if (path.startsWith("/pay/confirm")) return html("未支付", "没有收到" + g[5] + "元的付款，余额不变，当前余额 " + money(a.basic + a.gift) + " 元");
			return html("充值", g[3] + "：" + g[4] + "<br><a href=\"/pay/confirm?goods_id=" + g[1] + "&uid=" + uid + "\">确认支付" + g[5] + "元</a>");
		}
		if (path.startsWith("/pay/card")) return html("充值卡充值", "请输入充值卡卡号和密码");
		if (path.startsWith("/shop")) return html("商城", "商品：" + AppConfig.DEFAULT_GOODS.length + " 种");
		if (path.startsWith("/invite/")) return html("二维码邀请", "扫码注册：" + baseUrl() + "/invite/reg?from=" + uid);
		String code = path.substring(6);
		String title = "3015".equals(code) ? "资费说明" : "3019".equals(code) ? "帮助中心" : "页面" + code;
		return html(title, title + (a == null ? "" : "（账号 " + a.uid + "）"));
	}

	// ---- TCP push ----
	private void acceptLoop() {
		while (running) {
			try {
				final Socket s = tcp.accept();
				new Thread(() -> serve(s), "standin-push").start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		String uid = null;
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] h = new byte[8];
			while (running) {
				in.readFully(h);
				byte[] body = new byte[((h[6] & 0xff) << 8) | (h[7] & 0xff)];
				in.readFully(body);
				if (h[0] != 32 || (h[2] & 0x3f) != 0) continue;
				JSONObject jo = body.length > 0 && h[1] == 0 ? new JSONObject(new String(body, "UTF-8")) : new JSONObject();
				synchronized (this) {
					if (h[3] == 1) {
						Account a = accounts.get(jo.optString("uid"));
						if (a == null || !a.password.equals(PasswordCodec.decrypt(jo.optString("password")))) {
							send(out, 0, 1, "{\"result\":\"1\",\"reason\":\"账号或密码错误\"}");
							continue;
						}
						uid = a.uid;
						online.put(uid, out);
						send(out, 0, 1, "{\"result\":\"0\",\"sid\":\"" + Long.toHexString(random.nextLong()) + "\"}");
						flushPush(a, out);
					} else if (h[3] == 2) {
						send(out, 0, 2, "{\"result\":\"0\"}");
					}
				}
			}
		} catch (Exception ignored) {
		} finally {
			synchronized (this) { if (uid != null) online.remove(uid); }
			try { s.close(); } catch (IOException ignored) { }
		}
	}

	private void flushPush(Account a, OutputStream out) {
		for (String id : a.pendingPush) send(out, 6, 0, "{\"msg_id\":\"" + id + "\"}");
	}

	private static void send(OutputStream out, int lord, int time, String json) {
		try {
			byte[] b = json.getBytes("UTF-8");
			out.write(new byte[]{32, 0, (byte) lord, (byte) time, 0, 0, (byte) (b.length >> 8), (byte) b.length});
			out.write(b);
			out.flush();
		} catch (IOException ignored) {
		}
	}

	// ---- helpers ----
	private Account create(String phone, String pw) {
		Account a = new Account();
		a.uid = String.valueOf(nextUid++);
		a.password = pw;
		a.phone = phone == null ? "" : phone;
		a.bound = a.phone.length() > 0;
		accounts.put(a.uid, a);
		return a;
	}

	private Account find(String key) {
		if (key == null) return null;
		if (key.startsWith("+86")) key = key.substring(3);
		if (accounts.containsKey(key)) return accounts.get(key);
		for (Account a : accounts.values()) if (a.bound && a.phone.equals(key)) return a;
		return null;
	}

	private JSONObject sendCode(String phone) throws Exception {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(phone, code);
		return ok("验证码已发送至手机 " + phone);
	}

	private void checkCode(String phone, String code) {
		if (!code.equals(codes.get(phone))) throw new Refusal("-3", "验证码错误，请重新输入");
		codes.remove(phone);
	}

	static class Refusal extends RuntimeException {
		final String result;
		Refusal(String result, String reason) { super(reason); this.result = result; }
	}

	private static String need(Map<String, String> p, String k) {
		String v = p.get(k);
		if (v == null || v.isEmpty()) throw new Refusal("-10", "缺少参数：" + k);
		return v;
	}

	private static boolean isMobile(String s) { return s.matches("1\\d{10}"); }
	private static int toInt(String s) { try { return Integer.parseInt(s); } catch (Exception e) { return 0; } }
	private static String money(double d) { return String.format(Locale.US, "%.2f", d); }
	private static String now(String f) { return new SimpleDateFormat(f, Locale.US).format(new Date()); }
	private static String later(int days) { return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + days * 86400000L)); }
	private static String enc(String s) { try { return URLEncoder.encode(s, "UTF-8"); } catch (Exception e) { return s; } }
	private static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	private static JSONObject put(JSONObject o, Object... kv) {
		try { for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]); } catch (Exception ignored) { }
		return o;
	}
	private static JSONObject ok(String reason, Object... kv) { return put(put(new JSONObject(), "result", "0", "code", "0", "reason", reason), kv); }
	private static JSONObject err(String result, String reason) { return put(new JSONObject(), "result", result, "code", result, "reason", reason); }
	private static JSONObject withResult(JSONObject m) throws Exception { JSONObject o = new JSONObject(m.toString()); o.put("result", "0"); return o; }

	private static void parse(String q, Map<String, String> into) throws UnsupportedEncodingException {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}
}
