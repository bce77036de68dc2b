/*
 * Static helpers used across the app. Dialing goes through callNumber, which normalises the
 * number, checks login and resolves the mode. Direct calls open the in-call screen, and every
 * other mode goes to startCallBack. startCallBack sends a server request and shows its result
 * through one receiver, registered on first use on the application context. The class-wide state
 * is the busy flag, the last click time and that receiver; most other methods are independent
 * checks on numbers, network, preferences and time.
 */
package com.gl.v100;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.gl.softphone.IncallActivity;
import com.gl.softphone.SoftManager;
import com.zalrara.base.activity.login.KcBindPhoneActivity;
import com.zalrara.base.activity.me.KcInformationActivity;
import com.zalrara.base.application.KcApplication;
import com.zalrara.netphone.KcMainActivity;
import com.zalrara.weibo.WeiboShareWebViewActivity;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.UUID;

/**
 * 公共方法: 拨打 (直拨/回拨/智能/手动), 登录检查, 页面跳转, 分享, 号码与网络判断等.
 */
public class CallHelper {
    public static final String ACTION_CALL_BACK = "action_call_back";
    /** 挂断进行中 (HangupTask 执行期间) */
    static volatile boolean busy;
    private static long lastClickTime;
    /**
     * Created once under the class lock and registered on the application context, so it stays
     * valid after the activity that started the first callback is gone.
     */
    private static BroadcastReceiver callBackReceiver;

    // ---------- 拨打 ----------

    /**
     * 拨打入口. type 为 "1" 直拨, "3" 回拨, "2" 智能 (wifi 下直拨, 否则回拨); 为空时按设置:
     * 手动模式 (hand_userdialvalue "1") 弹框由用户选择直拨或回拨这个号码, 否则按 userDialValue.
     */
    public static void callNumber(final String name, String number, final String location, final Context ctx, String type) {
        // Spaces and dashes are removed before the +86 check: "+86 138-0000-0000" becomes
        // "13800000000". A bare "86" prefix is kept.
        number = number == null ? "" : number.replaceAll("[\\s-]", "");
        if (number.startsWith("+86")) {
            number = number.substring(3);
        }
        if (number.length() == 0) {
            toast(ctx, "请输入正确的手机号码");
            return;
        }
        // The login check comes after the empty-number check, so an empty number only gets a toast
        // and never the login dialog.
        if (!checkLogin("请先登录后再拨打电话", ctx)) {
            return;
        }
        String mode = type;
        // Any type other than "1", "2" or "3", including null and "", means the saved settings
        // decide the mode.
        if (!"1".equals(mode) && !"2".equals(mode) && !"3".equals(mode)) {
            if ("1".equals(PrefUtils.getString(ctx, "hand_userdialvalue", "0"))) {
                // The dialog calls callNumber again with an explicit type, so normalisation and
                // the login check run a second time, and the settings branch is skipped.
                final String n = number;
                new AlertDialog.Builder(ctx).setTitle(number).setItems(new String[] { "直拨", "回拨" }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        callNumber(name, n, location, ctx, which == 0 ? "1" : "3");
                    }
                }).show();
                return;
            }
            // An unset preference defaults to callback. A stored value other than "1" or "2" also
            // ends in the callback branch below.
            mode = PrefUtils.getString(ctx, "userDialValue", "3");
        }
        if ("2".equals(mode)) {
            // Smart mode is resolved at dial time: on Wi-Fi it becomes a direct call, and on
            // mobile data or with no network it becomes a callback.
            mode = isWifiConnected(ctx) ? "1" : "3";
        }
        if ("1".equals(mode)) {
            Intent intent = new Intent(ctx, IncallActivity.class);
            intent.putExtra("called_num", number);
            // An empty or blank name is sent as null.
            intent.putExtra("called_name", isEmpty(name) ? null : name); // 没有名字时通话页和通知显示号码
            intent.putExtra("local_name", location);
            start(ctx, intent);
        } else {
            // Every mode that is not "1" arrives here, and the callback is always requested with
            // type "3".
            startCallBack(name, number, location, ctx, "3");
        }
    }

    /** 回拨: 请求服务器 /call/callback, 结果以提示显示 */
    public static void startCallBack(String name, String number, String location, Context ctx, String type) {
        // The network check comes first, so without a connection the receiver is not registered
        // and no request is made.
        if (!isNetworkAvailable(ctx)) {
            toast(ctx, "网络连接失败，请检查网络");
            return;
        }
        // The lock makes the create-and-register step happen once even when two callbacks start at
        // the same time.
        synchronized (CallHelper.class) {
            if (callBackReceiver == null) {
                callBackReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String text;
                        try {
                            JSONObject json = new JSONObject(intent.getStringExtra("msg"));
                            String reason = json.optString("reason");
                            // A result of "0" counts as success. A non-empty reason from the
                            // server replaces the default text in both cases, and a missing or
                            // unparsable body shows the failure text.
                            if ("0".equals(json.optString("result"))) {
                                text = isEmpty(reason) ? "回拨成功，请注意接听来电" : reason;
                            } else {
                                text = isEmpty(reason) ? "回拨失败，请稍后再试" : reason;
                            }
                        } catch (Exception e) {
                            text = "回拨失败，请稍后再试";
                        }
                        toast(context, text);
                    }
                };
                ctx.getApplicationContext().registerReceiver(callBackReceiver, new IntentFilter(ACTION_CALL_BACK));
            }
        }
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("callee", number);
        // The reply is broadcast with ACTION_CALL_BACK, which the receiver above turns into a
        // toast. The "please wait" toast below is shown at once, before any reply.
        RequestManager.getInstance().request(ctx, "/call/callback", "uid", params, ACTION_CALL_BACK);
        toast(ctx, "正在发起回拨，请稍候...");
    }

    /** 可拨打的号码: 手机, 带区号的固话, 400/800 号码, 测试号 8801 */
    public static boolean isValidPhoneNumber(String number) {
        if (number == null) return false;
        String n = number.replaceAll("[\\s-]", "");
        if (n.startsWith("+86")) n = n.substring(3);
        // Examples: "13800000000" passes as a mobile number; "01012345678" passes as a landline
        // (0, a non-zero digit, then 9 digits, allowed range 8 to 10); "4001234567" passes as a
        // 400 number; "8801" is matched exactly.
        return n.matches("1[3-9]\\d{9}") || n.matches("0[1-9]\\d{8,10}") || n.matches("[48]00\\d{7}") || n.equals("8801");
    }

    /** 输入框里是否为拨号字符 */
    public static boolean isValidNumber(String s) {
        // No normalisation: spaces or dashes fail, and the empty string fails because at least one
        // character is required.
        return s != null && s.matches("[0-9*#+]+");
    }

    public static boolean isMobileNumber(String s) {
        if (s == null) return false;
        String n = s.replaceAll("[\\s-]", "");
        if (n.startsWith("+86")) n = n.substring(3);
        return n.matches("1[3-9]\\d{9}");
    }

    /** 11 位数字且以 1 开头 */
    public static boolean isPhoneNumber(String s) {
        // Trims the ends only, with no removal of inner spaces or +86, so "+8613800000000" fails.
        return s != null && s.trim().matches("1\\d{10}");
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isBusy() {
        return busy;
    }

    public static boolean isInCall(Context ctx) {
        // The app's own call counts first; after that, any non-idle system call state counts. A
        // failing telephony query is treated as not in a call.
        if (SoftManager.getInstance().isInCall()) return true;
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (Exception e) {
            return false;
        }
    }

    /** 主界面恢复时的检查 (只做一次): 无网络时提示 */
    public static void checkState(KcMainActivity activity) {
        // Set before the check, so the resume check in the main screen, which runs while initState
        // is 0, does not repeat.
        AppState.initState = 1;
        if (!isNetworkAvailable(activity)) {
            toast(activity, "网络不可用，请检查网络设置");
        }
    }

    public static void initScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        AppState.screenWidth = dm.widthPixels;
        AppState.screenHeight = dm.heightPixels;
        AppState.density = dm.density;
    }

    // ---------- 登录 ----------

    public static boolean isLoggedIn(Context ctx) {
        // Logged in means the stored user id is present and not blank; nothing is checked with the
        // server.
        return !isEmpty(PrefUtils.getString(ctx, "PREFS_ID_OF_KC"));
    }

    public static boolean isPhoneVerified(Context ctx) {
        return !isEmpty(PrefUtils.getString(ctx, "PREFS_PHONE_NUMBER"));
    }

    /** 已登录返回 true; 否则弹框提供注册/登录 (KcBindPhoneActivity) 并返回 false */
    public static boolean checkLogin(String prompt, final Context ctx) {
        if (isLoggedIn(ctx)) {
            return true;
        }
        // A dialog needs a live activity window; any other context, or a finishing activity, gets
        // the prompt as a toast instead.
        if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
            new AlertDialog.Builder(ctx).setTitle("温馨提示").setMessage(prompt)
                    .setPositiveButton("注册", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int w) {
                            start(ctx, new Intent(ctx, KcBindPhoneActivity.class).putExtra("type", "reg"));
                        }
                    })
                    .setNegativeButton("登录", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int w) {
                            start(ctx, new Intent(ctx, KcBindPhoneActivity.class).putExtra("type", "reg"));
                        }
                    }).show();
        } else {
            toast(ctx, prompt);
        }
        // Always false when not logged in, even after the dialog opens; the caller must stop and
        // let the user come back later.
        return false;
    }

    /** 服务器返回 -99 时: 未登录则提示登录, 无网络则提示网络; 两者都正常返回 true */
    public static boolean handleTokenInvalid(Context ctx) {
        // Login is checked before network, so a logged-out user offline sees the login prompt and
        // not the network message.
        if (!isLoggedIn(ctx)) {
            checkLogin("登录已失效，请重新登录", ctx);
            return false;
        }
        if (!isNetworkAvailable(ctx)) {
            toast(ctx, "网络连接失败，请检查网络");
            return false;
        }
        return true;
    }

    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        synchronized (CallHelper.class) {
            // Any click within 500 ms of the previous one counts as fast. The time is updated on
            // every call, so taps at 0, 300 and 900 ms give true at 300 and false at 900. A
            // negative gap after a clock change counts as not fast.
            boolean fast = now - lastClickTime >= 0 && now - lastClickTime < 500;
            lastClickTime = now;
            return fast;
        }
    }

    // ---------- 页面 ----------

    /** 按功能码打开页面: 3010 消息中心, 其余打开服务器上该功能码的页面 */
    public static void openAction(String code, Context ctx) {
        if ("3010".equals(code)) {
            start(ctx, new Intent(ctx, KcInformationActivity.class));
            return;
        }
        // Unknown codes use the product name as the title. The page itself is always the service
        // address plus "/page/" plus the code, for example "<service>/page/3019".
        String title = "3015".equals(code) ? "资费说明" : "3019".equals(code) ? "帮助中心" : "3008".equals(code) ? "通讯录备份"
                : "3005".equals(code) ? "VIP会员" : "4002".equals(code) ? "活动专区" : AppConfig.productName;
        String url = AppConfig.getServiceUrl(ctx) + "/page/" + code;
        Intent intent = new Intent(ctx, WeiboShareWebViewActivity.class);
        // The extra is positional: title, code, url.
        intent.putExtra("AboutBusiness", new String[]{title, code, url});
        start(ctx, intent);
    }

    /** 广告的内部链接: 功能码 */
    public static void openInnerLink(String code, Context ctx, int flag, String title) {
        // A blank code is ignored; any other code is trimmed and opened through openAction.
        if (!isEmpty(code)) openAction(code.trim(), ctx);
    }

    /** 广告的外部链接: 浏览器打开 */
    public static void openOuterLink(String url, Context ctx) {
        if (isEmpty(url)) return;
        try {
            // A malformed URI or a missing browser throws here and shows the toast instead.
            start(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
        } catch (Exception e) {
            toast(ctx, "无法打开链接");
        }
    }

    /** 给保存的网址加上用户 id 和签名参数; 空进空出 */
    public static String buildUrl(String url, Context ctx) {
        if (isEmpty(url)) return "";
        Hashtable<String, String> values = new Hashtable<String, String>();
        values.put("uid", PrefUtils.getString(ctx, "PREFS_ID_OF_KC"));
        return url + (url.indexOf('?') < 0 ? "?" : "&") + RequestManager.getInstance().buildSignedParams(ctx, values, "uid");
    }

    // ---------- 分享 ----------

    /** 分享到微信; target "weixinquan" 为朋友圈 */
    public static void shareToWeixin(Context ctx, String text, Bitmap image, String target) {
        if (!installed(ctx, "com.tencent.mm")) {
            toast(ctx, "您还没有安装微信，请先安装微信");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The timeline target names an exact activity class, while a normal share only restricts
        // the intent to the package and lets it choose.
        if ("weixinquan".equals(target)) {
            intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        } else {
            intent.setPackage("com.tencent.mm");
        }
        shareIntent(ctx, intent, text, image);
    }

    /** 分享到 QQ 好友, 有链接时附在文字后 */
    public static void shareToQq(Context ctx, String text, String url, boolean withImage) {
        if (!installed(ctx, "com.tencent.mobileqq")) {
            toast(ctx, "您还没有安装QQ，请先安装QQ");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mobileqq");
        // A URL, when present, is joined to the text with one space; no image is attached on this
        // path.
        shareIntent(ctx, intent, isEmpty(url) ? text : text + " " + url, null);
    }

    private static void shareIntent(Context ctx, Intent intent, String text, Bitmap image) {
        intent.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
        intent.setType("text/plain");
        if (image != null) {
            try {
                // The external cache is preferred and the internal cache is used when it is
                // unavailable. The fixed file name means each share overwrites the previous image.
                File f = new File(ctx.getExternalCacheDir() != null ? ctx.getExternalCacheDir() : ctx.getCacheDir(), "share.png");
                FileOutputStream out = new FileOutputStream(f);
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                // The MIME type changes to image only after the file was written. If writing
                // fails, the share goes ahead as plain text.
                intent.setType("image/*");
            } catch (Exception e) {
            }
        }
        start(ctx, intent);
    }

    private static boolean installed(Context ctx, String pkg) {
        try {
            // A missing package makes this lookup throw, which is the not-installed result.
            ctx.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** 本地分享图片, 不存在时为 null */
    public static Bitmap loadShareImage(String path) {
        // A missing path returns null without trying to decode; a file that cannot be decoded also
        // yields null from decodeFile.
        if (isEmpty(path) || !new File(path).exists()) return null;
        return BitmapFactory.decodeFile(path);
    }

    public static void copyToClipboard(String text, Context ctx) {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        toast(ctx, "已复制到剪贴板");
    }

    // ---------- 联系人 / 通话记录 ----------

    /** 打开系统新建联系人界面, 号码已填 */
    public static void addToContacts(Context ctx, String number) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        start(ctx, intent);
    }

    public static void editContact(Context ctx, String contactId) {
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
        start(ctx, new Intent(Intent.ACTION_EDIT, uri));
    }

    /** 短信邀请: 打开短信编辑界面, 内容为邀请文字和链接 */
    public static void sendInviteSms(Context ctx, String url, String phone) {
        String text = PrefUtils.getString(ctx, "invite_sms_content");
        if (isEmpty(text)) {
            text = "我在用" + AppConfig.productName + "打电话，通话清晰又省钱，推荐你也试试：";
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", phone, null));
        intent.putExtra("sms_body", text + url);
        start(ctx, intent);
    }

    /** 索引提示条的颜色: 离当前字母越远越淡 */
    public static int getHintColor(int distance) {
        // Distances 0 and 1 give alpha 255, 2 gives 210, 3 gives 165 and 5 gives 75. At 6 the
        // value 255 - 225 = 30 is raised to the floor of 40, so far letters stay faintly visible.
        int alpha = Math.max(40, 255 - Math.max(0, distance - 1) * 45);
        return Color.argb(alpha, 0x33, 0x33, 0x33);
    }

    /** 该号码的通话记录 (已加载的分组中), 没有时为 null */
    public static CallLogData loadCallLog(String number) {
        if (number == null) return null;
        // Only each group's first record is compared. Empty groups are skipped and the first
        // matching group wins.
        for (CallLogData data : ContactCache.callLogs) {
            if (data.getRecords().size() > 0 && number.equals(data.getFirstRecord().phoneNumber)) {
                return data;
            }
        }
        return null;
    }

    /** 拨号盘收到的外部数据 (tel: 或联系人 Uri) 中的号码 */
    public static String extractNumber(Context ctx, String data) {
        if (isEmpty(data)) return null;
        if (data.startsWith("tel:")) {
            // "tel:" numbers are URI-decoded and everything except digits, *, # and + is dropped,
            // so "tel:138%20000" gives "138000". This branch can return "" rather than null.
            return Uri.decode(data.substring(4)).replaceAll("[^0-9*#+]", "");
        }
        if (data.startsWith("content:")) {
            Cursor c = null;
            try {
                c = ctx.getContentResolver().query(Uri.parse(data),
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                // Only the first row's number is used; query errors and empty results give null.
                if (c != null && c.moveToFirst()) return c.getString(0).replaceAll("[^0-9*#+]", "");
            } catch (Exception e) {
            } finally {
                if (c != null) c.close();
            }
            return null;
        }
        // Any other text keeps only dial characters, and nothing left means null.
        String n = data.replaceAll("[^0-9*#+]", "");
        return n.length() == 0 ? null : n;
    }

    /** 一天最多上传一次通话记录 (已登录时) */
    public static boolean canUploadRecords(Context ctx) {
        long now = System.currentTimeMillis();
        // The timestamp is written when true is returned, before the caller uploads, so a failed
        // upload is not tried again until 24 hours have passed.
        if (!isLoggedIn(ctx) || now - PrefUtils.getLong(ctx, "jkey_calllog_upload_time", 0) < 24 * 3600 * 1000L) {
            return false;
        }
        PrefUtils.putLong(ctx, "jkey_calllog_upload_time", now);
        return true;
    }

    public static boolean checkPath(File dir) {
        // True if the directory already exists or was just created.
        return dir.exists() || dir.mkdirs();
    }

    public static void adjustListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is inflated fresh and measured with no size limit. The total is the item
            // heights plus one divider between each pair: three 40 px items with a 2 px divider
            // give 124.
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        lp.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(lp);
    }

    // ---------- 账户 / 设备 ----------

    /** VIP 有效期 ("yyyy-MM-dd HH:mm:ss" 或 "yyyy-MM-dd") 是否未过 */
    public static boolean isTimeValid(String time) {
        if (isEmpty(time)) return false;
        String t = time.trim();
        try {
            // The format is chosen by length: more than 10 characters means date and time,
            // otherwise date only.
            Date d = new SimpleDateFormat(t.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.CHINA).parse(t);
            // A date-only value means the whole day, so one day is added and it stays valid until
            // the midnight after that date.
            if (t.length() <= 10) d = new Date(d.getTime() + 24 * 3600 * 1000L);
            return d.after(new Date());
        } catch (Exception e) {
            return false;
        }
    }

    /** 号码去掉空格, 横线和国家码 */
    public static String formatPhoneNumber(String phone) {
        if (phone == null) return "";
        String n = phone.replaceAll("[^0-9]", "");
        // Only a 13-digit result that starts with 86 loses the country code: "+86 138-0000-0000"
        // becomes "8613800000000" and then "13800000000".
        if (n.length() == 13 && n.startsWith("86")) n = n.substring(2);
        return n;
    }

    public static boolean isNetworkAvailable(Context ctx) {
        NetworkInfo info = activeNetwork(ctx);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context ctx) {
        NetworkInfo info = activeNetwork(ctx);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** "wifi", "mobile" 或 "none" */
    public static String getNetMode() {
        Context ctx = KcApplication.getContext();
        // Wi-Fi is checked first, so a connected Wi-Fi network reports "wifi" even if mobile data
        // is also available.
        if (isWifiConnected(ctx)) return "wifi";
        return isNetworkAvailable(ctx) ? "mobile" : "none";
    }

    public static String getDeviceId(Context ctx) {
        String id = null;
        try {
            id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        // When the system id is missing or cannot be read, a random hex id is created once and
        // saved, so later calls return the same value.
        if (isEmpty(id)) {
            id = PrefUtils.getString(ctx, "jkey_device_id");
            if (isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                PrefUtils.putString(ctx, "jkey_device_id", id);
            }
        }
        return id;
    }

    /** 注册短信里的时间码: 当前秒数与设备号混合后的 36 进制文字 */
    public static String getEncryptedDate(Context ctx) {
        long seconds = System.currentTimeMillis() / 1000;
        // The device hash is masked to a non-negative 31-bit value. XOR with the positive seconds
        // count keeps the result non-negative, so the base-36 text never starts with a minus sign.
        return Long.toString(seconds ^ (getDeviceId(ctx).hashCode() & 0x7fffffffL), 36);
    }

    public static void setButtonState(Button button, boolean enabled, String text, Context ctx) {
        button.setEnabled(enabled);
        button.setText(text);
        // The label is always replaced; a disabled button gets grey text and an enabled one white.
        button.setTextColor(enabled ? Color.WHITE : Color.parseColor("#B0B0B0"));
    }

    // ---------- 内部 ----------

    private static void start(Context ctx, Intent intent) {
        // Starting an activity from a context that is not an activity needs a new task; from an
        // activity the new screen joins the current task.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    private static void toast(Context ctx, String text) {
        // The application context lets the toast outlive the calling screen and keeps it from
        // holding a reference to an activity.
        Toast.makeText(ctx.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
