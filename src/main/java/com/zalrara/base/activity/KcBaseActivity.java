/*
 * Base activity that subclasses extend for a common title bar, message handling, broadcast
 * replies, a loading dialog and yes/no prompts. onCreate builds the handler and toast helper, and
 * subclasses call initTitleNavBar after setContentView. A subclass overrides handleBaseMessage,
 * handleKcBroadcast and the nav button hooks to react. onDestroy tears down the dialog, the
 * receiver and pending messages.
 */
package com.zalrara.base.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fourcall.R;
import com.gl.v100.AlertDialogBuilder;
import com.gl.v100.LoadingDialog;
import com.gl.v100.Logger;
import com.gl.v100.ToastHelper;

/**
 * 界面基类：标题栏（ids 见 btn_nav_left/_tv、sys_title_txt、btn_nav_right/_tv）、消息、广播、等待框、提示框。
 */
public class KcBaseActivity extends Activity {
    /**
     * Set to this in onCreate, so subclasses can pass it where a Context or Activity is needed.
     */
    protected Activity mContext;
    /**
     * Messages sent here go through BaseCallback to handleBaseMessage. It exists only after
     * onCreate.
     */
    public Handler mBaseHandler;
    public ToastHelper mToast;
    protected TextView mTitleTextView;
    protected TextView mBtnNavLeftTv;
    protected TextView mBtnNavRightTv;
    protected View mBtnNavLeft;
    protected View mBtnNavRight;
    /**
     * At most one receiver at a time. Subclasses create and register it, and unregisterKcBroadcast
     * clears it.
     */
    public KcBroadcastReceiver kcBroadcastReceiver;
    private LoadingDialog progressDialog;

    /** 服务回复等广播：交给 handleKcBroadcast */
    public class KcBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleKcBroadcast(context, intent);
        }
    }

    /**
     * One shared object serves as both the handler callback and the click listener for both nav
     * buttons.
     */
    private class BaseCallback implements Handler.Callback, View.OnClickListener {
        @Override
        public boolean handleMessage(Message msg) {
            handleBaseMessage(msg);
            return true;
        }

        @Override
        public void onClick(View v) {
            // Any view other than the left button is treated as the right button; only those two
            // are given this listener.
            if (v == mBtnNavLeft) HandleLeftNavBtn();
            else HandleRightNavBtn();
        }
    }

    private final BaseCallback callback = new BaseCallback();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // With a callback, every message is handled and consumed here, since handleMessage returns
        // true.
        mBaseHandler = new Handler(callback);
        mToast = new ToastHelper(this);
    }

    protected void handleBaseMessage(Message msg) {
    }

    protected void handleKcBroadcast(Context context, Intent intent) {
        // Only logs the action and the "msg" extra. Subclasses call super and then parse the
        // reply.
        Logger.log(getClass().getSimpleName(), intent.getAction() + " " + intent.getStringExtra("msg"));
    }

    protected void unregisterKcBroadcast() {
        if (kcBroadcastReceiver != null) {
            try {
                // If the receiver was never registered, the exception is swallowed, so this method
                // is safe to call before each new registration.
                unregisterReceiver(kcBroadcastReceiver);
            } catch (IllegalArgumentException e) {
                // 未注册过
            }
            // Clearing the field lets a later call skip the unregister step.
            kcBroadcastReceiver = null;
        }
    }

    /** 找标题栏控件（在 setContentView 之后调用），左右按钮先隐藏 */
    protected void initTitleNavBar() {
        mTitleTextView = (TextView) findViewById(R.id.sys_title_txt);
        mBtnNavLeft = findViewById(R.id.btn_nav_left);
        mBtnNavLeftTv = (TextView) findViewById(R.id.btn_nav_left_tv);
        mBtnNavRight = findViewById(R.id.btn_nav_right);
        mBtnNavRightTv = (TextView) findViewById(R.id.btn_nav_right_tv);
        setNav(mBtnNavLeft, mBtnNavLeftTv, 0);
        setNav(mBtnNavRight, mBtnNavRightTv, 0);
    }

    /**
     * A drawable of 0 hides the button and its text and removes the click listener. Any other
     * value shows both, wires the listener and puts the drawable on the text's left side.
     */
    private void setNav(View button, TextView text, int drawable) {
        int visibility = drawable == 0 ? View.INVISIBLE : View.VISIBLE;
        if (button != null) {
            button.setVisibility(visibility);
            button.setOnClickListener(drawable == 0 ? null : callback);
        }
        if (text != null) {
            text.setVisibility(visibility);
            if (drawable != 0) {
                // getResources().getDrawable is the deprecated one-argument form.
                Drawable d = getResources().getDrawable(drawable);
                text.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            }
        }
    }

    protected void showLeftNavaBtn(int drawable) {
        setNav(mBtnNavLeft, mBtnNavLeftTv, drawable);
    }

    protected void showRightNavaBtn(int drawable) {
        setNav(mBtnNavRight, mBtnNavRightTv, drawable);
    }

    protected void hideRightNavaBtn() {
        setNav(mBtnNavRight, mBtnNavRightTv, 0);
    }

    /**
     * By default the left button finishes the activity, acting as a back button.
     */
    protected void HandleLeftNavBtn() {
        finish();
    }

    protected void HandleRightNavBtn() {
    }

    protected void loadProgressDialog(String message) {
        loadProgressDialog(message, true);
    }

    protected void loadProgressDialog(String message, boolean cancelable) {
        // No dialog is shown once the activity is finishing, because showing a window then would
        // fail.
        if (isFinishing()) return;
        // The loading dialog is created once and reused for every later call.
        if (progressDialog == null) progressDialog = new LoadingDialog(this);
        progressDialog.showLoading(message, cancelable);
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    /** 提示框；按钮文字为 null 时不显示该按钮 */
    protected void showYesNoDialog(String title, String message, String positiveText, String negativeText,
            DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative,
            DialogInterface.OnCancelListener cancel) {
        // No dialog is shown once the activity is finishing, for the same reason as the loading
        // dialog.
        if (isFinishing()) return;
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(title).setMessage(message).setOnCancelListener(cancel);
        if (positiveText != null) builder.setPositiveButton(positiveText, positive);
        if (negativeText != null) builder.setNegativeButton(negativeText, negative);
        builder.create().show();
    }

    public void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    public void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // If nothing has focus, the decor view's window token is used, so the keyboard can
            // still be hidden.
            imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        unregisterKcBroadcast();
        // Removes pending messages such as a countdown, so none reach handleBaseMessage after
        // destroy.
        mBaseHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
