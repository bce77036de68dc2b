/*
 * Builds an ad slideshow in a ViewFlipper from a saved JSON config. Each ad becomes an ImageView
 * with a placeholder, a tap handler for its link and its title in the view tag. Each image is then
 * fetched on its own thread. The flipper slides every four seconds when there is more than one
 * image, and an optional title view follows the current image. Flipping stops when the view is
 * destroyed.
 */
package com.zalrara.base.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fourcall.R;
import com.gl.v100.Logger;
import com.zalrara.base.fragment.KcBaseFragment;
import com.zalrara.weibo.WeiboShareWebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 带广告轮播的 Fragment：广告配置是保存的 JSON（数组，或含数组的对象），每项 img（图片地址）、url（链接）、title；
 * 图片轮流滑过，点击打开链接
 */
public class SlideImageFrament extends KcBaseFragment
{
    /**
     * Kept so onDestroyView can stop the flipping.
     */
    private ViewFlipper flipper;

    public void loadSlideImages(String config, final String adId, View view)
    {
        JSONArray ads = parseAds(config);
        flipper = (ViewFlipper) view.findViewById(R.id.slide_image_flipper);
        final TextView titleView = (TextView) view.findViewById(R.id.slid_recharge_title);
        // With no ads, a config that cannot be parsed, or no flipper in the layout, the method
        // returns and leaves the flipper as it was.
        if (ads == null || ads.length() == 0 || flipper == null)
        {
            return;
        }
        // Clears images from any earlier call, so calling again replaces the slides instead of
        // adding to them.
        flipper.removeAllViews();
        for (int i = 0; i < ads.length(); i++)
        {
            JSONObject ad = ads.optJSONObject(i);
            if (ad == null)
            {
                continue;
            }
            final String title = ad.optString("title", "");
            // "url" is read first and "link" is the fallback. When both are missing, the link is
            // empty and a tap does nothing.
            final String link = ad.optString("url", ad.optString("link", ""));
            final ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageResource(R.drawable.fragment_recharge_ad);
            // The title is kept in the tag, so the title view can read it from whichever child is
            // current.
            image.setTag(title);
            image.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (link.length() > 0)
                    {
                        Intent intent = new Intent(activity, WeiboShareWebViewActivity.class);
                        // The web page gets the title, ad id and link as one string array under
                        // "AboutBusiness".
                        intent.putExtra("AboutBusiness", new String[] { title, adId, link });
                        startActivity(intent);
                    }
                }
            });
            flipper.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The placeholder stays when "img" and "image" are both missing or do not start with
            // "http", or when the download fails.
            loadImage(image, ad.optString("img", ad.optString("image", "")));
        }
        flipper.setInAnimation(activity, android.R.anim.slide_in_left);
        flipper.setOutAnimation(activity, android.R.anim.slide_out_right);
        flipper.setFlipInterval(4000);
        if (titleView != null)
        {
            // Sets the first title at once; the listener below changes it at the start of each
            // slide-in.
            titleView.setText(String.valueOf(flipper.getCurrentView().getTag()));
            flipper.getInAnimation().setAnimationListener(new android.view.animation.Animation.AnimationListener()
            {
                public void onAnimationStart(android.view.animation.Animation a)
                {
                    titleView.setText(String.valueOf(flipper.getCurrentView().getTag()));
                }

                public void onAnimationEnd(android.view.animation.Animation a)
                {
                }

                public void onAnimationRepeat(android.view.animation.Animation a)
                {
                }
            });
        }
        flipper.setVisibility(View.VISIBLE);
        // A single ad stays still; only two or more are flipped.
        if (flipper.getChildCount() > 1)
        {
            flipper.startFlipping();
        }
    }

    /**
     * Accepts either a JSON array, or an object whose first array-valued key, in iteration order,
     * holds the ads. Anything else, including null or broken text, gives null.
     */
    private static JSONArray parseAds(String config)
    {
        try
        {
            // A null config throws here, and the catch turns that into a logged null result.
            String text = config.trim();
            if (text.startsWith("["))
            {
                return new JSONArray(text);
            }
            JSONObject obj = new JSONObject(text);
            for (java.util.Iterator<String> it = obj.keys(); it.hasNext();)
            {
                JSONArray a = obj.optJSONArray(it.next());
                if (a != null)
                {
                    return a;
                }
            }
        }
        catch (Exception e)
        {
            Logger.log("SlideImageFrament", "广告配置无法解析: " + config);
        }
        return null;
    }

    /** 后台下载图片，回到主线程显示 */
    private void loadImage(final ImageView image, final String src)
    {
        // Only http and https addresses are fetched.
        if (!src.startsWith("http"))
        {
            return;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    HttpURLConnection conn = (HttpURLConnection) new URL(src).openConnection();
                    conn.setConnectTimeout(8000);
                    InputStream in = conn.getInputStream();
                    // decodeStream returns null for data that is not an image, and then the
                    // placeholder is kept.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap != null)
                    {
                        // The bitmap is set through the view's post, because image views may only
                        // be changed on the main thread.
                        image.post(new Runnable()
                        {
                            public void run()
                            {
                                image.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
                catch (Exception e)
                {
                    Logger.log("SlideImageFrament", "广告图片加载失败 " + src);
                }
            }
        }).start();
    }

    @Override
    public void onDestroyView()
    {
        if (flipper != null)
        {
            // Stops the flip timer before the view goes away.
            flipper.stopFlipping();
        }
        super.onDestroyView();
    }
}
