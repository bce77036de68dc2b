/*
 * Sets up process-wide state once when the app starts: screen metrics, SDK and model, network
 * type, device id and storage paths go into AppState, AppConfig and PrefUtils, and then
 * KcCoreService is started. The instance is kept in a static field for getInstance and getContext.
 * Screens register through addActivity, and exitApp finishes every screen still recorded.
 */
package com.zalrara.base.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.gl.v100.AppConfig;
import com.gl.v100.AppState;
import com.gl.v100.Logger;
import com.gl.v100.PrefUtils;
import com.zalrara.base.service.KcCoreService;

import java.util.ArrayList;
import java.util.List;

/** 应用：初始化运行状态，启动后台服务，记录打开的界面以便退出 */
public class KcApplication extends Application {
    /**
     * Null until onCreate runs, so getInstance and getContext must not be used before the
     * application is created.
     */
    private static KcApplication instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static KcApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        AppState.density = dm.density;
        AppState.screenWidth = dm.widthPixels;
        AppState.screenHeight = dm.heightPixels;
        // 260 dp converted to pixels; at density 2.0 this gives 520.
        AppState.keypadOffset = 260f * dm.density;
        AppState.sdkVersion = Build.VERSION.SDK_INT;
        AppState.deviceModel = Build.MODEL;
        AppState.networkType = networkType();
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The AppConfig default is replaced only when ANDROID_ID is non-null and non-empty.
        if (androidId != null && androidId.length() > 0) AppConfig.deviceId = androidId;
        PrefUtils.storageDir = getFilesDir().getAbsolutePath();
        AppConfig.rootPath = PrefUtils.storageDir + "/kc/";
        Logger.log("KcApplication", "screen " + AppState.screenWidth + "x" + AppState.screenHeight + " density " + AppState.density);
        startService(new Intent(this, KcCoreService.class));
    }

    /**
     * Returns 0 for no connected network, 1 for wifi and 2 for anything else; unlike
     * KcNetWorkTools, 2G gets no separate value.
     */
    private int networkType() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return 0;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public void addActivity(Activity activity) {
        // Walks backwards so removals do not shift entries still to be checked. Finishing screens
        // are pruned, and an activity added again moves to the end instead of appearing twice.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).isFinishing() || activities.get(i) == activity) activities.remove(i);
        }
        activities.add(activity);
    }

    /** 退出：关闭所有打开的界面 */
    public void exitApp() {
        for (Activity activity : activities) {
            // Screens already finishing are skipped; the list is emptied afterwards, whatever
            // finish did.
            if (!activity.isFinishing()) activity.finish();
        }
        activities.clear();
    }
}
