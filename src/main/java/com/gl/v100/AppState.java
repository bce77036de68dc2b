/*
 * Process-wide mutable statics for screen metrics, network state and main-screen navigation, with
 * no locking, plus one shared background executor.
 */
package com.gl.v100;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 运行时状态，KcApplication 启动时初始化屏幕与设备信息 */
public class AppState {
    public static Float density = 1.0f;
    public static int screenWidth;
    public static int screenHeight;
    public static int sdkVersion;
    public static String deviceModel = "";
    /** 0 无网络，1 WiFi，2 移动网络 */
    public static int networkType;
    public static boolean networkBad;
    public static boolean fromNotification;
    /** 通话键盘收起时下移的距离（像素） */
    public static float keypadOffset;
    /** 0 时主界面恢复时检查状态 */
    public static int initState;
    /** 主界面当前页签 */
    public static int currentIndicator;
    /** 主界面打开时的页签 */
    public static int mainTabIndex;
    public static int adapterMode;
    /** 待拨号码（外部传入） */
    public static String pendingDialData = "";
    /**
     * A cached pool reuses idle threads and grows without limit. Its threads are daemon threads
     * named "kc-task", so pending tasks do not keep the JVM alive.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "kc-task");
        t.setDaemon(true);
        return t;
    });
}
