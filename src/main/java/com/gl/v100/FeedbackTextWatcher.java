/*
 * Text watcher that cuts the feedback text to MAX_LENGTH characters and shows how many remain
 * after each change.
 */
package com.gl.v100;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;

import com.zalrara.base.activity.me.KcFeedBackActivity;

/**
 * 反馈内容最多 200 字：超出部分删去，提示“还剩N字”
 */
public class FeedbackTextWatcher implements TextWatcher
{
    public static final int MAX_LENGTH = 200;
    private final KcFeedBackActivity activity;

    public FeedbackTextWatcher(KcFeedBackActivity activity, Object unused)
    {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // For example, pasting up to 230 characters keeps the first 200, and the re-run then shows
        // 0 left.
        if (s.length() > MAX_LENGTH)
        {
            s.delete(MAX_LENGTH, s.length());
            return; // 删除后会再回到这里更新提示
        }
        // The count is wrapped in a coloured font tag, and Html.fromHtml turns that tag into
        // styled text.
        KcFeedBackActivity.getInputHintTextView(activity).setText(
                Html.fromHtml("还剩<font color='#FF8237'>" + (MAX_LENGTH - s.length()) + "</font>字"));
    }
}
