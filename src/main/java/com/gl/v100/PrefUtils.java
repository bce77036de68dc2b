/*
 * Thin static wrapper over one private SharedPreferences file named by PREFS_NAME. Each getter
 * takes a default; the overloads without one fall back to an empty string, 0 or 0L. Each setter
 * writes with commit. save chooses the setter from the runtime type of the value.
 */
package com.gl.v100;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置存储：整个应用共用一个 SharedPreferences 文件 "kc_config"（KcUserConfig 读写同一个）。
 */
public class PrefUtils {
    public static final String PREFS_NAME = "kc_config";
    /** 设置页的按键音开关与拨号盘检查的按键音是同一个配置 */
    public static final String KEY_KEYBOARD_VOICE = "jkey_keypad_tone";
    /**
     * Both names hold the same stored key, so the settings switch and the dial pad read and write
     * one value.
     */
    public static final String KEY_KEYPAD_TONE = KEY_KEYBOARD_VOICE;
    public static final String KEY_QUERY_CID = "jkey_query_cid";
    public static final String KEY_FEEDBACK_URL = "jkey_feedback_url";
    /** 直拨日志开关，值为 "0" 时写日志 */
    public static final String logSwitchKey = "jkey_log_switch";
    /** 应用文件目录（末尾不带 /），KcApplication 启动时设置 */
    public static String storageDir = "";

    private static SharedPreferences prefs(Context context) {
        // Going through the application context means any Context passed in, activity or service,
        // opens the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes synchronously before returning, so a read made right after sees the value;
        // it blocks the calling thread while it writes.
        prefs(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    /** 按值的类型保存 */
    public static void save(Context context, String key, Object value) {
        // Example: an Integer 5 is stored as an int, a Long as a long and a Boolean as a boolean.
        // A Double, a Float or null falls to the string branch, so null is stored as the text
        // "null".
        if (value instanceof Integer) {
            putInt(context, key, (Integer) value);
        } else if (value instanceof Long) {
            putLong(context, key, (Long) value);
        } else if (value instanceof Boolean) {
            putBoolean(context, key, (Boolean) value);
        } else {
            putString(context, key, String.valueOf(value));
        }
    }

    /** 充值页优惠信息：服务下发的内容，没有时用内置文字 */
    public static String getDefaultContent(Context context) {
        // When the service has never stored any content, the built-in text is returned.
        return getString(context, PrefKeys.RECHARGE_CONTENT, "充值即送通话时长，充得越多送得越多");
    }
}
