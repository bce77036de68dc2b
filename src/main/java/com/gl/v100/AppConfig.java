/*
 * Holds the fixed brand constants, the built-in package list and the service addresses. Each
 * address is looked up first in preferences, then in a system property, then in a built-in
 * default. deviceId, rootPath and callLogLoaded are mutable statics that other classes set at
 * runtime.
 */
package com.gl.v100;

import android.content.Context;

/** 品牌与服务配置 */
public class AppConfig {
    public static final String KEY_SERVICE_URL = "jkey_service_url";
    public static final String KEY_PUSH_ADDRESS = "jkey_push_address";
    public static final String brandId = "fourcall";
    public static final String appId = "fourcall";
    public static final String appName = "四通电话";
    public static final String productName = "四通电话";
    public static final String cipherKey = "fourcall_cipher1";
    public static final String passwordKey = "fourcall_passwd1";
    public static final String serviceQq = "800040400";
    public static final String servicePhone = "4000400400";
    public static final String inviteUrl = "http://m.fourcall.cn";
    public static final String defaultInviteUrl = inviteUrl;
    /** 设备标识与文件根目录（末尾带 /），KcApplication 启动时设置 */
    public static String deviceId = "android";
    public static String rootPath = "";
    /** 通话记录已载入（CallLogManager 载入后置 true） */
    public static boolean callLogLoaded = false;
    /** 默认套餐：bid, goods_id, recommend_flag, name, des, price, buy_limit, goods_type, total_flag, convert_price, pure_name, present */
    public static final String[][] DEFAULT_GOODS = {
            {brandId, "1001", "1", "50元套餐", "充50元送50元话费，约可通话300分钟", "50", "0", "1", "0", "50", "50元", "送50元"},
            {brandId, "1002", "0", "100元套餐", "充100元送120元话费，约可通话660分钟", "100", "0", "1", "0", "100", "100元", "送120元"},
            {brandId, "1003", "0", "30元月卡", "30天内国内通话不限时", "30", "1", "2", "1", "30", "月卡", "不限时"},
            {brandId, "1004", "0", "10元体验", "充10元送5元话费，约可通话45分钟", "10", "1", "1", "0", "10", "10元", "送5元"}};

    /** 业务服务地址：配置，其次系统属性 fourcall.service，默认本机 */
    public static String getServiceUrl(Context context) {
        String url = setting(context, KEY_SERVICE_URL, "fourcall.service", "http://127.0.0.1:18080");
        while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
        return url;
    }

    /** 推送地址 "host:port" */
    public static String getPushAddress(Context context) {
        return setting(context, KEY_PUSH_ADDRESS, "fourcall.push", "127.0.0.1:18081");
    }

    private static String setting(Context context, String key, String property, String def) {
        // A null context skips preferences and goes straight to the system property, so this also
        // works before any context exists.
        String value = context == null ? "" : PrefUtils.getString(context, key);
        // Both a null and an empty preference value count as unset. Only an empty property value
        // counts as unset, because the property lookup returns "" when the property is absent.
        if (value == null || value.length() == 0) value = System.getProperty(property, "");
        // An empty result at this point falls back to the built-in default, so the returned value
        // is never empty.
        return value.length() == 0 ? def : value;
    }
}
