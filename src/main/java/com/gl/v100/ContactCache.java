/*
 * Reads phone rows from the system contacts provider, merges them per contact id into sorted
 * KcContactItem lists, and keeps those lists in static fields that the adapters share. load either
 * reads and applies on the caller's thread or reads on a new thread and applies on the main
 * looper, then broadcasts a refresh. reload repeats a background load with the last context unless
 * one is running. searchNumber, searchKeyword and dialSearch scan contacts, while the two call-log
 * lists are only held here.
 */
package com.gl.v100;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.zalrara.base.item.KcContactItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * 联系人与通话记录的内存缓存. contacts 按 sortKey 排序 ("#" 组在前); 每次加载都换成新的链表,
 * 所以界面手里的旧链表在收到刷新消息前不会变.
 */
public class ContactCache {
    public static ArrayList<KcContactItem> contacts = new ArrayList<KcContactItem>();
    public static ArrayList<KcContactItem> dialSearchResults = new ArrayList<KcContactItem>();
    public static ArrayList<CallLogData> callLogs = new ArrayList<CallLogData>();
    /**
     * Read live by CallLogAdapter when it has no records of its own.
     */
    public static ArrayList<CallLogData> callLogViewList = new ArrayList<CallLogData>();
    public static ArrayList<KcContactItem> loadedContacts = new ArrayList<KcContactItem>();
    public static ArrayList<String[]> loadedEntries = new ArrayList<String[]>();
    /**
     * volatile because a background load and reload on the main thread both use it; load and read
     * set it, and only apply clears it.
     */
    public static volatile boolean loading = false;
    /**
     * Application context of the latest load, used by reload; it stays null until load has run
     * once.
     */
    private static Context lastContext;
    private static final String[] PROJECTION = { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, "sort_key", Phone.PHOTO_URI };

    /** mode 1: 在调用线程里读完并替换; 其它: 后台读, 主线程替换后广播刷新联系人列表. */
    public static void load(Context context, int mode) {
        // Prefers the application context so the cache does not hold an activity, and falls back
        // to the given context if that is null.
        final Context ctx = context.getApplicationContext() == null ? context : context.getApplicationContext();
        lastContext = ctx;
        final ArrayList<String[]> entries = new ArrayList<String[]>();
        // Mode 1 blocks the caller for the whole provider query and sends no refresh broadcast.
        if (mode == 1) {
            apply(read(ctx, entries), entries);
            return;
        }
        // Set before the thread starts, so a reload arriving meanwhile sees it and skips.
        loading = true;
        new Thread() {
            public void run() {
                final ArrayList<KcContactItem> list = read(ctx, entries);
                // In this mode apply runs on the main looper, so the static lists are swapped
                // there between UI events.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        apply(list, entries);
                        ctx.sendBroadcast(new Intent("com.fourcall.refreshlistaction"));
                    }
                });
            }
        }.start();
    }

    public static void reload() {
        // Does nothing before a first load has stored a context, or while a load is still in
        // progress.
        if (lastContext != null && !loading) {
            load(lastContext, 0);
        }
    }

    /** 读系统通讯录的号码行, 按联系人合并, 排好序返回; entries 收到每一行 {contactId, name, number}. */
    public static ArrayList<KcContactItem> read(Context ctx, ArrayList<String[]> entries) {
        loading = true;
        LinkedHashMap<String, KcContactItem> map = new LinkedHashMap<String, KcContactItem>();
        Cursor c = null;
        try {
            c = ctx.getContentResolver().query(Phone.CONTENT_URI, PROJECTION, null, null, null);
            while (c != null && c.moveToNext()) {
                String id = c.getString(0), name = c.getString(1), number = c.getString(2);
                // Removes spaces and dashes before use, and skips rows with nothing left; for
                // example, "12-34 56" becomes "123456".
                if (number == null || (number = number.replaceAll("[\\s-]", "")).length() == 0) continue;
                entries.add(new String[] { id, name, number });
                // Rows with the same contact id share one item; the first row sets the name, sort
                // key, main number, location and head image, and the LinkedHashMap keeps
                // first-seen order until the sort.
                KcContactItem item = map.get(id);
                String location = AreaCodeResolver.getLocation(number, false, ctx);
                if (item == null) {
                    item = new KcContactItem();
                    item.contactId = id;
                    item.name = name;
                    item.sortKey = sortKeyOf(c.getString(3), name);
                    item.phoneNumber = number;
                    item.location = location;
                    item.headImage = c.getString(4);
                    map.put(id, item);
                }
                // A number repeated under one contact is added once, which keeps phoneNumbers,
                // locations and headImages aligned index by index.
                if (!item.phoneNumbers.contains(number)) {
                    item.phoneNumbers.add(number);
                    item.locations.add(location);
                    item.headImages.add(c.getString(4));
                }
            }
        } catch (Exception e) {
            // A failed query is logged, and the rows read before the failure are still sorted and
            // returned.
            Logger.log("ContactCache", "读取联系人失败: " + e);
        } finally {
            if (c != null) c.close();
        }
        ArrayList<KcContactItem> list = new ArrayList<KcContactItem>(map.values());
        // Collections.sort is stable, so equal keys keep the provider's order.
        Collections.sort(list, new Comparator<KcContactItem>() {
            public int compare(KcContactItem a, KcContactItem b) {
                return a.sortKey.compareTo(b.sortKey); // '#' 小于 'A', "#" 组排在最前
            }
        });
        return list;
    }

    /** 主线程: 换上新读到的联系人. */
    public static void apply(ArrayList<KcContactItem> list, ArrayList<String[]> entries) {
        contacts = list;
        // A separate list over the same items, so reordering or removing in one list leaves the
        // other intact.
        loadedContacts = new ArrayList<KcContactItem>(list);
        loadedEntries = entries;
        // Clearing loading here rather than in read keeps reload from starting another load before
        // the new lists are in place.
        loading = false;
    }

    // 大写的排序键; 不以字母开头的放进 "#" 组.
    private static String sortKeyOf(String key, String name) {
        // Uses the provider's sort key first, then the display name, then the empty string.
        String s = key != null && key.trim().length() > 0 ? key : (name == null ? "" : name);
        s = s.trim().toUpperCase(Locale.US);
        // For example, "zhang san" becomes "ZHANG SAN", "123" becomes "#123", and an empty key
        // becomes "#".
        return s.length() > 0 && s.charAt(0) >= 'A' && s.charAt(0) <= 'Z' ? s : "#" + s;
    }

    /** 号码里含有这串数字的联系人. */
    public static ArrayList<KcContactItem> searchNumber(String digits) {
        ArrayList<KcContactItem> out = new ArrayList<KcContactItem>();
        if (digits == null || digits.length() == 0) return out;
        for (KcContactItem item : contacts) {
            for (String n : item.phoneNumbers) {
                if (n != null && n.contains(digits)) {
                    out.add(item);
                    // break adds a contact once even when several of its numbers match.
                    break;
                }
            }
        }
        return out;
    }

    /** 姓名含关键字, 或排序键带拼音时其首字母以关键字开头 (如 "ZHANG 张 SAN 三" 匹配 "zs"). */
    public static ArrayList<KcContactItem> searchKeyword(String keyword) {
        ArrayList<KcContactItem> out = new ArrayList<KcContactItem>();
        if (keyword == null || keyword.trim().length() == 0) return out;
        // Upper-casing both sides with Locale.US makes the match case-insensitive.
        String k = keyword.trim().toUpperCase(Locale.US);
        for (KcContactItem item : contacts) {
            if ((item.name != null && item.name.toUpperCase(Locale.US).contains(k)) || initials(item.sortKey).startsWith(k)) {
                out.add(item);
            }
        }
        return out;
    }

    private static String initials(String sortKey) {
        StringBuilder sb = new StringBuilder();
        // Keeps the first letter of each all-letter word; for example, "#123 ABC" splits into "",
        // "123" and "ABC" and gives "A".
        for (String w : sortKey.replace("#", " ").split("\\s+")) {
            if (w.length() > 0 && w.matches("[A-Z]+")) sb.append(w.charAt(0));
        }
        return sb.toString();
    }

    /** 拨号盘: dialSearchResults 换成号码含 digits 的联系人 (空串清空). */
    public static void dialSearch(String digits) {
        // Fills the same list object in place, so anyone holding dialSearchResults sees the new
        // results.
        dialSearchResults.clear();
        dialSearchResults.addAll(searchNumber(digits));
    }
}
