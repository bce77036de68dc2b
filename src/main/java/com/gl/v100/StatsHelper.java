/*
 * Logs and reports one analytics event through MobclickAgent, named "stat_" plus the code, with
 * source, time and state as attributes; for example, code 12 gives event stat_12.
 */
package com.gl.v100;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/** 统计上报：事件 "stat_<code>"，带来源、时间与状态 */
public class StatsHelper {
    public static void report(int code, String source, String time, String state, Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("source", source);
        map.put("time", time);
        map.put("state", state);
        Logger.debug("StatsHelper", code + " " + map);
        MobclickAgent.onEvent(context, "stat_" + code, map);
    }
}
