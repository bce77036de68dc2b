/*
 * Provides a base fragment that gives its subclasses a shared title bar, alert dialogs, activity
 * launching and a one-shot broadcast receiver. onCreate stores the host activity in the activity
 * field and builds the Handler and LoadingDialog. The title-bar setters need initTitleViews to
 * have filled the view fields first, and showAlertDialog needs onCreate to have set activity. The
 * receiver's onReceive calls handleBroadcast, which unregisters it through
 * unregisterBroadcastReceiver; onDestroy calls the same method, and the null check there keeps the
 * receiver from being unregistered twice. handleMessage reacts to code 1001 by showing the second
 * title strip.
 */
package com.zalrara.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fourcall.R;
import com.gl.v100.AlertDialogBuilder;
import com.gl.v100.ContactCache;
import com.gl.v100.LeftClickListener;
import com.gl.v100.LoadingDialog;
import com.gl.v100.Logger;
import com.gl.v100.MessageCallback;
import com.gl.v100.RightClickListener;

public class KcBaseFragment extends Fragment
{
    private final String tag = "KcBaseFragment";
    /**
     * Host activity stored in onCreate; it stays null until then, so any method that uses it must
     * run after onCreate.
     */
    public Activity activity = null;
    /**
     * Created in onCreate; its messages go to a MessageCallback built around this fragment.
     */
    public Handler messageHandler;
    public LoadingDialog loadingDialog;
    /**
     * Assigned by subclasses; a non-null value means it is registered with activity and still has
     * to be unregistered.
     */
    protected KcBroadcastReceiver broadcastReceiver;
    protected TextView leftNavText;// 导航左标题
    public TextView rightNavText;// 导航右标题
    protected TextView titleText;// 标题
    protected LinearLayout leftNavButton;// 左标题布局
    protected LinearLayout rightNavButton;// 右标题布局
    protected ImageView titleLineLeft;// 左边标题下横线
    protected ImageView titleLineRight;// 右边标题下横线
    protected RelativeLayout smallTitleLayout;// 第二标题布局
    /**
     * One shared listener per side, attached to the nav button when that side is given an icon or
     * text.
     */
    private View.OnClickListener leftClickListener = new LeftClickListener(this);
    private View.OnClickListener rightClickListener = new RightClickListener(this);

    public void finishActivity()
    {
        getActivity().finish();
    }

    /**
     * 左侧导航设为图标
     * 
     * @param icon
     */
    protected void setLeftNavIcon(int icon)
    {
        // Requires initTitleViews to have run, since otherwise these view fields are null.
        leftNavText.setVisibility(View.VISIBLE);
        Drawable d = getResources().getDrawable(icon);
        // setCompoundDrawables draws at the drawable's bounds, so they are set to its minimum
        // size; without them the icon would have no size and not appear.
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        leftNavText.setCompoundDrawables(d, null, null, null);
        titleLineLeft.setVisibility(View.VISIBLE);
        leftNavButton.setOnClickListener(leftClickListener);
    }

    /**
     * 跳转到某Activity
     * 
     * @param act
     * @param intent
     */
    public void launchActivity(Activity act, Intent intent)
    {
        act.startActivity(intent);
    }

    /**
     * 跳转到某Activity
     * 
     * @param act
     * @param cls
     *        目标Activity类
     */
    public void launchActivityClass(Activity act, Class cls)
    {
        // Builds an explicit Intent for cls, with act as the context.
        launchActivity(act, new Intent(act, cls));
    }

    protected void handleBroadcast(Context context, Intent intent)
    {
        // Unregistering first means the receiver handles a single broadcast; the "msg" extra is
        // then only logged.
        unregisterBroadcastReceiver();
        Logger.log(tag, intent.getStringExtra("msg"));
    }

    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case 1001:
            try
            {
                // smallTitleLayout stays null until initTitleViews runs; the resulting
                // NullPointerException is caught and printed so the handler does not crash.
                smallTitleLayout.setVisibility(View.VISIBLE);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            break;
        default:
            break;
        }
    }

    /**
     * 初始化标题控件
     * 
     * @param rootView
     */
    protected void initTitleViews(View rootView)
    {
        // rootView's layout must contain each of these ids; a missing one leaves its field null
        // and the nav setters then throw.
        titleText = (TextView) rootView.findViewById(R.id.sys_title_txt);
        leftNavButton = (LinearLayout) rootView.findViewById(R.id.btn_nav_left);
        leftNavText = (TextView) rootView.findViewById(R.id.btn_nav_left_tv);
        rightNavButton = (LinearLayout) rootView.findViewById(R.id.btn_nav_right);
        rightNavText = (TextView) rootView.findViewById(R.id.btn_nav_right_tv);
        titleLineLeft = (ImageView) rootView.findViewById(R.id.title_line_left);
        titleLineRight = (ImageView) rootView.findViewById(R.id.title_line_right);
        smallTitleLayout = (RelativeLayout) rootView.findViewById(R.id.small_title);
    }

    /**
     * 左侧导航设置为文本
     * 
     * @param text
     */
    protected void setLeftNavText(String text)
    {
        leftNavText.setVisibility(View.VISIBLE);
        leftNavText.setText(text);
        titleLineLeft.setVisibility(View.VISIBLE);
        leftNavButton.setOnClickListener(leftClickListener);
    }

    /**
     * 通用弹出框函数
     * 
     * @param title
     *        标题文本
     * @param txt
     *        正文文本
     * @param postListener
     *        确认点击事件
     */
    protected void showAlertDialog(String title, String txt, DialogInterface.OnClickListener postListener,
            DialogInterface.OnClickListener negListener, DialogInterface.OnCancelListener cancelListener)
    {
        // Uses the activity field, so this must be called after onCreate.
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(title);
        // Appending an empty string turns the parsed Spanned into a plain String: tags are removed
        // and entities decoded, but styling is lost, so "<b>5</b> min" shows as "5 min".
        builder.setMessage(Html.fromHtml(txt) + "");
        builder.setPositiveButton(getResources().getString(R.string.ok), postListener);
        builder.setNegativeButton(getResources().getString(R.string.cancel), negListener);
        builder.setOnCancelListener(cancelListener);
        builder.create().show();
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void onReady()
    {

    }

    /**
     * 右侧导航设置为图标
     * 
     * @param icon
     */
    protected void setRightNavIcon(int icon)
    {
        rightNavText.setVisibility(View.VISIBLE);
        Drawable d = getResources().getDrawable(icon);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        rightNavText.setCompoundDrawables(d, null, null, null);
        titleLineRight.setVisibility(View.VISIBLE);
        rightNavButton.setOnClickListener(rightClickListener);
    }

    /**
     * 右侧导航设置为文本
     * 
     * @param text
     */
    protected void setRightNavText(String text)
    {
        rightNavText.setVisibility(View.VISIBLE);
        rightNavText.setText(text);
        titleLineRight.setVisibility(View.VISIBLE);
        rightNavButton.setOnClickListener(rightClickListener);
    }

    /**
     * 注销广播
     */
    protected void unregisterBroadcastReceiver()
    {
        if (broadcastReceiver != null)
        {
            // Clearing the field after unregistering makes a later call a no-op; Android throws
            // IllegalArgumentException when asked to unregister a receiver that is not registered.
            activity.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        messageHandler = new Handler(new MessageCallback(this));
        loadingDialog = new LoadingDialog(activity);
        // The contact cache is reloaded only when the restored state carries HomeExit set to true
        // and at least one of the two cached lists is empty.
        if (savedInstanceState != null && savedInstanceState.getBoolean("HomeExit"))
        {
            if (ContactCache.loadedContacts.size() == 0 || ContactCache.loadedEntries.size() == 0)
            {
                ContactCache.reload();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the receiver if handleBroadcast has not already done so.
        unregisterBroadcastReceiver();
    }

    /**
     * As an inner class, each delivery reaches this fragment's handleBroadcast, which subclasses
     * can override.
     */
    public class KcBroadcastReceiver extends android.content.BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            handleBroadcast(context, intent);
        }
    }
}
