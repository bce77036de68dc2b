/*
 * Builds a recharge screen that combines a package list, an ad banner and a shop WebView, switched
 * by a two-tab radio group. onActivityCreated runs the setup in a fixed order: initViews finds the
 * views and configures and loads the WebView, then initAdBanner, applyTitleConfig, loadGoods and
 * initPackageList run. initPackageList hands goodsList to the adapter, so loadGoods must fill it
 * first. Most texts and switches come from stored preference strings read through PrefUtils. A
 * receiver registered for two actions is unregistered in onDestroy, which also clears WebView
 * state and cache files.
 */
package com.zalrara.base.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fourcall.R;
import com.gl.v100.CallHelper;
import com.gl.v100.CallLogManager;
import com.gl.v100.CardClickListener;
import com.gl.v100.AppConfig;
import com.gl.v100.AppState;
import com.gl.v100.GoodsComparator;
import com.gl.v100.GoodsInfo;
import com.gl.v100.Logger;
import com.gl.v100.MoreClickListener;
import com.gl.v100.PackageAdapter;
import com.gl.v100.PrefKeys;
import com.gl.v100.PrefUtils;
import com.gl.v100.RechargeCheckedListener;
import com.gl.v100.RechargeWebViewClient;
import com.gl.v100.StatsHelper;
import com.gl.v100.UpdateReceiver;
import com.zalrara.base.activity.SlideImageFrament;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值界面
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class RechargeFragment extends SlideImageFrament
{
    private WebView webView;
    private FragmentActivity fragmentActivity;
    // 优惠信息
    public static TextView timeText;
    /**
     * Static, like timeText and recommendText, so other classes can reach these views without a
     * fragment instance.
     */
    public static TextView contentText;
    public static TextView recommendText;
    /**
     * Filled by loadGoods from stored JSON or from defaults; read by initPackageList and by the
     * more-button check.
     */
    private ArrayList goodsList = null;
    private Button moreButton;
    private RelativeLayout cardLayout;
    private ListView packageListView = null;
    private PackageAdapter packageAdapter = null;
    private LinearLayout titleLayout;
    private LinearLayout titleBarLayout;
    private RadioGroup rechargeGroup;
    private RadioButton shopButton;
    private RadioButton centerButton;
    /**
     * Set to true once showShopTab has revealed the WebView.
     */
    private boolean shopShown = false;
    private Resources resources;
    /**
     * Static so other code can switch between this scroll view and the WebView.
     */
    public static ScrollView rechargeScrollView;
    private View rootView;
    /**
     * Registered in onActivityCreated for the update and phone-mall actions, and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver updateReceiver = new UpdateReceiver(this);

    private void initAdBanner(View view)
    {
        String adConfig = PrefUtils.getString(this.activity, "JKEY_AD_CONFIG_400401");
        String titleColor = PrefUtils.getString(this.activity, "recharge_adconfig");
        // The banner and its title strip are shown only when a non-empty ad config is stored. The
        // stored colour is applied only when longer than three characters; text that
        // Color.parseColor cannot parse, such as "blue1", leaves the strip's own colour.
        if (!"".equals(adConfig))
        {
            loadSlideImages(adConfig, "400401", view);
            if (titleColor.length() > 3)
            {
                try {
                    view.findViewById(R.id.slid_recharge_title).setBackgroundColor(Color.parseColor(titleColor));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            view.findViewById(R.id.slid_recharge_title).setVisibility(View.VISIBLE);
        }
    }

    private void initViews()
    {
        titleBarLayout = (LinearLayout) rootView.findViewById(R.id.ll_title_bar);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.title);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);
        recommendText = (TextView) rootView.findViewById(R.id.tv_text1);
        String timeValue = PrefUtils.getString(this.activity, PrefKeys.RECHARGE_TIME);
        // The time line is hidden rather than left blank when no recharge time is stored.
        if (!CallHelper.isEmpty(timeValue))
        {
            timeText.setText(timeValue);
        }
        else
        {
            timeText.setVisibility(View.GONE);
        }
        contentText = (TextView) rootView.findViewById(R.id.tv_content);
        // The stored default content replaces the layout's placeholder text only while the view
        // still shows that placeholder.
        if (contentText.getText().toString().equals("暂无最新优惠"))
        {
            contentText.setText(PrefUtils.getDefaultContent(this.activity));
        }
        moreButton = (Button) rootView.findViewById(R.id.btn_recharge_more);
        rechargeGroup = (RadioGroup) rootView.findViewById(R.id.rg_recharge);
        centerButton = (RadioButton) rootView.findViewById(R.id.rb_recharge_center);
        shopButton = (RadioButton) rootView.findViewById(R.id.rb_recharge_shop);
        // setBackgroundColor takes a colour value, so the resource is resolved first.
        centerButton.setBackgroundColor(resources.getColor(android.R.color.transparent));
        shopButton.setBackgroundDrawable(resources.getDrawable(R.drawable.titlebar_right_btn_selecter));
        // Must run before titleText is used, because it assigns that field.
        initTitleViews(rootView);
        titleText.setText(R.string.title_bar_recharge);
        cardLayout = (RelativeLayout) rootView.findViewById(R.id.uu_card_layout);
        moreButton.setOnClickListener(new MoreClickListener(this));
        cardLayout.setOnClickListener(new CardClickListener(this));
        webView = (WebView) rootView.findViewById(R.id.sc_webview);
        // Settings are applied before loadShopUrl, so the first page loads with JavaScript and DOM
        // storage enabled.
        configureWebView();
        loadShopUrl();
        // The WebView starts hidden behind the scroll view; showShopTab reveals it.
        webView.setVisibility(View.GONE);
        rechargeScrollView = (ScrollView) rootView.findViewById(R.id.recharge_scrollview);
        webView.setWebViewClient(new RechargeWebViewClient(this));
    }

    private void loadShopUrl()
    {
        String url = PrefUtils.getString(activity, "recharge_shop_url");
        // CallHelper.buildUrl turns the stored shop URL into the final one; an empty result skips
        // loading and leaves the WebView blank.
        String finalURL = CallHelper.buildUrl(url, activity);
        // The shop tab label falls back to title_bar_shop when no title is stored.
        shopButton.setText(PrefUtils.getString(this.activity, "recharge_shop_title", getString(R.string.title_bar_shop)));
        Logger.log("GDK", finalURL);
        if (finalURL.length() > 0)
        {
            webView.loadUrl(finalURL);
        }

    }

    /**
     * Static entry points that let outside code call the private shop methods on a given instance.
     */
    public static void loadShopUrlOf(RechargeFragment fragment)
    {
        fragment.loadShopUrl();
    }

    public static void showShopTabOf(RechargeFragment fragment)
    {
        fragment.showShopTab();
    }

    /**
     * 加载套餐列表
     */
    private void loadGoods()
    {
        // A fresh list on each call, so repeated calls replace the goods rather than append to
        // them.
        goodsList = new ArrayList();
        String info = PrefUtils.getString(this.activity, "RechargeGoodsInfo");
        Logger.log("FavourableInfo ===", "regInfo===" + info);
        try
        {
            // An empty or malformed stored string throws JSONException here; the exception is
            // swallowed below, which leaves the list empty and brings in the defaults.
            JSONArray infoArray = new JSONArray(info);
            int length = infoArray.length();
            for (int i = 0; i < length; i++)
            {
                JSONObject regJSON = (JSONObject) infoArray.get(i);
                if (regJSON != null)
                {
                    // Each key is read with getString or getInt, which throw when the key is
                    // missing, and the loop then stops while keeping the entries parsed so far.
                    // With three stored entries where the second lacks "present", only the first
                    // survives.
                    String recommendFlag = regJSON.getString("recommend_flag");
                    GoodsInfo plan = new GoodsInfo(regJSON.getInt("sort_id"), regJSON.getString("bid"),
                            regJSON.getString("goods_id"), recommendFlag, regJSON.getString("name"),
                            regJSON.getString("des"), regJSON.getString("price"), regJSON.getString("buy_limit"),
                            regJSON.getString("goods_type"), regJSON.getString("total_flag"),
                            regJSON.getString("convert_price"), regJSON.getString("pure_name"),
                            regJSON.getString("present"));
                    goodsList.add(plan);
                }
            }
        }
        catch (JSONException e)
        {

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Defaults are used only when nothing was parsed: each DEFAULT_GOODS row supplies the
        // twelve string fields in constructor order, with sort id 0, and stays unsorted. Parsed
        // goods are sorted with GoodsComparator.
        if (goodsList == null || goodsList.size() == 0)
        {
            int length = AppConfig.DEFAULT_GOODS.length;
            for (int i = 0; i < length; i++)
            {
                goodsList.add(new GoodsInfo(0, AppConfig.DEFAULT_GOODS[i][0], AppConfig.DEFAULT_GOODS[i][1],
                        AppConfig.DEFAULT_GOODS[i][2], AppConfig.DEFAULT_GOODS[i][3], AppConfig.DEFAULT_GOODS[i][4],
                        AppConfig.DEFAULT_GOODS[i][5], AppConfig.DEFAULT_GOODS[i][6], AppConfig.DEFAULT_GOODS[i][7],
                        AppConfig.DEFAULT_GOODS[i][8], AppConfig.DEFAULT_GOODS[i][9], AppConfig.DEFAULT_GOODS[i][10],
                        AppConfig.DEFAULT_GOODS[i][11]));
            }
        }
        else
        {
            Collections.sort(goodsList, new GoodsComparator(this));
        }
    }

    private void showShopTab()
    {
        // RadioGroup.check also fires the RechargeCheckedListener when applyTitleConfig has
        // installed it.
        rechargeGroup.check(R.id.rb_recharge_shop);
        MobclickAgent.onEvent(this.activity, "Rch_MobileMall");
        shopButton.setBackgroundColor(android.R.color.transparent);
        centerButton.setBackgroundDrawable(resources.getDrawable(R.drawable.titlebar_left_btn_selecter));
        // Reports event 2001 with the current time in whole seconds; for example, 12345678 ms
        // gives "12345".
        StatsHelper.report(2001, "001", String.valueOf(System.currentTimeMillis() / 1000), "0",
                this.activity);
        // Swaps visibility so the WebView takes the place of the package scroll view.
        webView.setVisibility(View.VISIBLE);
        rechargeScrollView.setVisibility(View.GONE);
        shopShown = true;
    }

    /**
     * webview相关配置
     */
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    public void configureWebView()
    {
        WebSettings webSettings = webView.getSettings();
        // JavaScript, DOM storage and database storage are enabled for the shop pages, and
        // LOAD_DEFAULT reuses cached content while it is still valid.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    public void applyTitleConfig()
    {
        // Only the exact stored value "yes" shows the two-tab bar and attaches the tab listener;
        // any other stored value shows the plain title.
        if (PrefUtils.getString(this.activity, "on_show_shop").equals("yes"))
        {
            this.titleBarLayout.setVisibility(View.VISIBLE);
            this.titleLayout.setVisibility(View.GONE);
            this.rechargeGroup.setOnCheckedChangeListener(new RechargeCheckedListener(this));
        }
        else
        {
            this.titleBarLayout.setVisibility(View.GONE);
            this.titleLayout.setVisibility(View.VISIBLE);
        }
        // The recommendation heading falls back to recharge_tv_text1 when no value is stored.
        this.recommendText.setText(PrefUtils.getString(this.activity, "jkey_recommend_title",
                getString(R.string.recharge_tv_text1)));
    }

    public void initPackageList()
    {
        packageListView = (ListView) rootView.findViewById(R.id.charge_package_listview);
        packageAdapter = new PackageAdapter(activity);
        packageAdapter.setData(goodsList);
        packageListView.setAdapter(packageAdapter);
        packageListView.setDivider(null);
        // Runs after setAdapter, so the adapter's rows exist when the height is adjusted.
        CallHelper.adjustListViewHeight(packageListView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // getView returns the layout inflated in onCreateView; rootView, fragmentActivity and
        // resources must be set before initViews uses them.
        rootView = getView();
        fragmentActivity = getActivity();
        resources = getResources();

        // Order matters: initViews creates the views that the later steps use, and loadGoods fills
        // goodsList before initPackageList passes it to the adapter.
        initViews();
        initAdBanner(rootView);
        applyTitleConfig();
        loadGoods();
        initPackageList();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_recharge_update_shop");
        intentFilter.addAction("action_show_recharge_phone_mall");
        activity.registerReceiver(updateReceiver, intentFilter);

        // The call log is loaded only while AppConfig.callLogLoaded is false.
        if (!AppConfig.callLogLoaded)
        {
            CallLogManager.getInstance().loadCallLog(fragmentActivity);
        }

        // The more button appears only with more than four packages: five packages show it, four
        // hide it.
        if (goodsList != null && goodsList.size() > 4)
        {
            moreButton.setVisibility(View.VISIBLE);
        }
        else
        {
            moreButton.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_recharge, container, false);
    }

    @Override
    public void onDestroy()
    {
        // Matches the registration made in onActivityCreated.
        if (updateReceiver != null)
        {
            activity.unregisterReceiver(updateReceiver);
        }
        // Exceptions during cleanup are caught so that super.onDestroy still runs.
        try
        {
            if (webView != null)
            {
                webView.setVisibility(View.GONE);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                webView.freeMemory();
                webView.clearSslPreferences();
                webView.clearView();
                webView.clearFormData();
                webView.clearHistory();
                webView.clearCache(true);
                webView.clearMatches();
                // The files inside cacheDir/webviewCache are deleted before the directory itself,
                // because File.delete removes only an empty directory.
                File f = new File(activity.getCacheDir(), "webviewCache");
                if (f != null && f.exists() && f.isDirectory())
                {
                    for (File file : f.listFiles())
                    {
                        file.delete();
                    }
                    f.delete();
                }
                // The WebView database files are deleted only when AppState.sdkVersion is above
                // 11.
                if (AppState.sdkVersion > 11)
                {
                    activity.deleteDatabase("webview.db");
                    activity.deleteDatabase("webviewCache.db");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Logger.log("GDK", "充值ondestory");
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Logger.log("GDK", "recharge onresume");
    }

}
