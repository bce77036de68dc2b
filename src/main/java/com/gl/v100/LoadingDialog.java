/*
 * Dialog showing one centred text: showLoading shows it until closed, showMessage also closes it
 * after the given seconds through run.
 */
package com.gl.v100;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

/** 加载/提示框：showLoading 显示等待文字，showMessage 显示若干秒后自动关闭 */
public class LoadingDialog extends Dialog implements Runnable {
    private final TextView textView;
    /**
     * Bound to the main looper, so the auto-close always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        textView = new TextView(context);
        // 20 dp converted to pixels, e.g. 60 px at density 3.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(16);
        setContentView(textView);
    }

    public void showLoading(String text, boolean cancelable) {
        // Drops any pending auto-close, so a timer from an earlier showMessage can't close this
        // new text.
        handler.removeCallbacks(this);
        textView.setText(text);
        setCancelable(cancelable);
        show();
    }

    public void showMessage(String text, int seconds) {
        showLoading(text, true);
        // Seconds become milliseconds as a long; 0 closes the dialog on the next pass of the main
        // loop.
        handler.postDelayed(this, seconds * 1000L);
    }

    @Override
    public void run() {
        // Nothing happens if the dialog was already closed.
        if (isShowing()) dismiss();
    }
}
