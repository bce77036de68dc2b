/*
 * Short logging names: v goes to Logger.debug and i to Logger.log.
 */
package com.zalrara.base.common;

import com.gl.v100.Logger;

/** 日志，与 Logger 是同一个 */
public class CustomLog {
    public static void v(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger.log(tag, msg);
    }
}
