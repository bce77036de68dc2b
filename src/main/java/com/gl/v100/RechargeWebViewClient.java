/*
 * Keeps web links inside the shop WebView and hands every other URL scheme to the system.
 */
package com.gl.v100;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrara.base.fragment.RechargeFragment;

/**
 * 商城网页：http(s) 链接留在本页打开，其它协议（tel:、sms: 等）交给系统
 */
public class RechargeWebViewClient extends WebViewClient
{
    private final RechargeFragment fragment;

    public RechargeWebViewClient(RechargeFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        if (url.startsWith("http://") || url.startsWith("https://"))
        {
            // Loading the URL here and returning true keeps navigation in this WebView.
            view.loadUrl(url);
            return true;
        }
        try
        {
            // If no app handles the scheme, startActivity throws; the error is only logged, and
            // the URL still counts as handled.
            fragment.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        catch (Exception e)
        {
            Logger.log("RechargeWebViewClient", "无法打开 " + url);
        }
        return true;
    }
}
