/*
 * Static helpers for views and devices: a device identifier with a fallback, a slide animation
 * whose end result becomes real layout, direct placement by margins, and a centred rotation. The
 * slide and rotation both use ANIM_MILLIS.
 */
package com.zalrara.base.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/** 通用工具：设备标识、动画、位置 */
public class KcUtil {
    /** 动画时长，介绍页的延时消息（700ms）在其后复位 */
    public static final int ANIM_MILLIS = 600;

    /** 设备 MAC 地址；取不到（新系统一律返回占位值）时用 ANDROID_ID */
    public static String getMacAddress(Context context) {
        String mac = null;
        try {
            WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            if (info != null) mac = info.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to ANDROID_ID when the wifi address is null, empty or the fixed value the
        // platform returns when it hides the address.
        if (mac == null || mac.length() == 0 || "02:00:00:00:00:00".equals(mac)) {
            mac = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Never returns null; an empty string means neither source was available.
        return mac == null ? "" : mac;
    }

    /** 平移视图（from/to 为相对自身位置的偏移），结束时把视图真正移到终点 */
    public static void setViewOpenOrClose(View view, float fromX, float toX, float fromY, float toY) {
        TranslateAnimation anim = new TranslateAnimation(fromX, toX, fromY, toY);
        anim.setDuration(ANIM_MILLIS);
        // The end offsets are truncated to int, so 120.7 moves the margin by 120.
        anim.setAnimationListener(new MoveOnEnd(view, (int) toX, (int) toY));
        view.startAnimation(anim);
    }

    /** 平移结束：按终点偏移改边距 */
    private static class MoveOnEnd implements Animation.AnimationListener {
        private final View view;
        private final int dx, dy;

        MoveOnEnd(View view, int dx, int dy) {
            this.view = view;
            this.dx = dx;
            this.dy = dy;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The animation has no fill-after, so the view would snap back; clearing it and then
            // shifting the margins by the same offset leaves it at the end point. Views without
            // margin params snap back.
            view.clearAnimation();
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                lp.leftMargin += dx;
                lp.topMargin += dy;
                view.setLayoutParams(lp);
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /** 把视图放到 (left, top)；right/bottom 大于 left/top 时同时定宽高 */
    public static void setImageMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Does nothing for parents whose layout params carry no margins.
        if (!(params instanceof ViewGroup.MarginLayoutParams)) return;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) params;
        lp.leftMargin = left;
        lp.topMargin = top;
        // Width and height change only when the far edge lies beyond the near one. Left 10 and
        // right 50 give width 40; right 0 keeps the current width.
        if (right > left) lp.width = right - left;
        if (bottom > top) lp.height = bottom - top;
        view.clearAnimation();
        view.setLayoutParams(lp);
    }

    /** 绕中心旋转，repeat 为 true 时不停转动 */
    public static void setRotateAnima(View view, float fromDegrees, float toDegrees, boolean repeat) {
        // The pivot is half of the view's own size on each axis, that is its centre.
        RotateAnimation anim = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(ANIM_MILLIS);
        anim.setInterpolator(new LinearInterpolator());
        // Keeps the view at the final angle after a single turn.
        anim.setFillAfter(true);
        if (repeat) anim.setRepeatCount(Animation.INFINITE);
        view.startAnimation(anim);
    }
}
