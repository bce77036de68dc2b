/*
 * Submit handler for the feedback screen. It checks the content and contact fields, then replaces
 * the stored broadcast receiver with a new one registered for ACTION_FEEDBACK. It then shows a
 * loading dialog and sends content and contact to "/user/feedback". The receiver is registered
 * before the request goes out, so the reply broadcast naming ACTION_FEEDBACK can reach it.
 */
package com.gl.v100;

import android.content.IntentFilter;
import android.view.View;
import android.widget.Toast;

import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.activity.me.KcFeedBackActivity;

import java.util.Hashtable;

/**
 * 提交反馈：内容不能为空，联系方式须是QQ号或邮箱；回复经广播交给 handleKcBroadcast
 */
public class FeedbackClickListener implements View.OnClickListener
{
    public static final String ACTION_FEEDBACK = "com.fourcall.action_feedback";
    private final KcFeedBackActivity activity;

    public FeedbackClickListener(KcFeedBackActivity activity, Object unused)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        String content = KcFeedBackActivity.getContentEditText(activity).getText().toString().trim();
        // Spaces are removed anywhere in the contact, so "12 34" is checked and sent as "1234",
        // while the content is only trimmed at its ends.
        String contact = KcFeedBackActivity.getQqEditText(activity).getText().toString().replaceAll(" ", "");
        ToastHelper toast = KcFeedBackActivity.getToast(activity);
        // Content is checked before the contact, so an entirely empty form shows the content
        // message.
        if (content.length() == 0)
        {
            toast.show("请输入您的意见或建议", Toast.LENGTH_SHORT);
            return;
        }
        if (!KcFeedBackActivity.validateContact(activity, contact))
        {
            toast.show("请输入正确的QQ号码或邮箱", Toast.LENGTH_SHORT);
            return;
        }
        // The previously stored receiver is released before a new one is created, stored and
        // registered, so repeated taps go through the same sequence each time.
        KcFeedBackActivity.unregisterBroadcast(activity);
        KcBaseActivity.KcBroadcastReceiver receiver = activity.new KcBroadcastReceiver();
        KcFeedBackActivity.setBroadcastReceiver(activity, receiver);
        activity.registerReceiver(receiver, new IntentFilter(ACTION_FEEDBACK));
        KcFeedBackActivity.showLoadingDialog(activity, "正在提交，请稍候...");
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("content", content);
        params.put("contact", contact);
        RequestManager.getInstance().request(KcFeedBackActivity.getActivityContext(activity), "/user/feedback", "uid",
                params, ACTION_FEEDBACK);
    }
}
