/*
 * Shows one toast at a time: each call to show cancels the toast this helper showed last, then
 * makes and shows the new one.
 */
package com.gl.v100;

import android.content.Context;
import android.widget.Toast;

/** 提示：同一时间只显示一条，新的替换旧的 */
public class ToastHelper {
    private final Context context;
    private Toast toast;

    public ToastHelper(Context context) {
        this.context = context;
    }

    public void show(String text, int duration) {
        if (toast != null) toast.cancel();
        toast = Toast.makeText(context, text, duration);
        toast.show();
    }
}
