/*
 * Reads and writes user settings by delegating every call to PrefUtils, so values set here and
 * through PrefUtils are the same entries.
 */
package com.zalrara.base.dataprovider;

import android.content.Context;

import com.gl.v100.PrefUtils;

/** 用户配置：与 PrefUtils 读写同一个存储 */
public class KcUserConfig {
    public static final String JKEY_SPINITSUCC = "spinitsucc";

    public static String getDataString(Context context, String key) {
        return PrefUtils.getString(context, key);
    }

    public static String getDataString(Context context, String key, String def) {
        return PrefUtils.getString(context, key, def);
    }

    public static int getDataInt(Context context, String key) {
        return PrefUtils.getInt(context, key);
    }

    /**
     * The overloads pick the PrefUtils writer by value type, so a value must be read back with the
     * getter of the matching type.
     */
    public static void setData(Context context, String key, String value) {
        PrefUtils.putString(context, key, value);
    }

    public static void setData(Context context, String key, boolean value) {
        PrefUtils.putBoolean(context, key, value);
    }

    public static void setData(Context context, String key, int value) {
        PrefUtils.putInt(context, key, value);
    }
}
