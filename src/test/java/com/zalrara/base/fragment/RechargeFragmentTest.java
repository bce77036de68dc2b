/*
 * Drives RechargeFragment inside a bare FragmentActivity under Robolectric. It checks the package
 * list the fragment builds from the stored "RechargeGoodsInfo" preference or from
 * AppConfig.DEFAULT_GOODS, and also the more button, the shop tab and the page a package click
 * opens. Each test first seeds preferences, then calls start, then reads the list through names,
 * so anything seeded after start is not seen by that fragment. The last test points the service
 * URL at a StandInServer, waits for the user-info request to load the shop URL, then fetches the
 * opened pages over real HTTP.
 */
package com.zalrara.base.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fourcall.R;
import com.gl.v100.AppConfig;
import com.gl.v100.CallLogManager;
import com.gl.v100.GoodsInfo;
import com.gl.v100.PackageAdapter;
import com.gl.v100.PrefUtils;
import com.zalrara.weibo.WeiboShareWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/** 充值页：默认套餐、保存的套餐排序、“更多”、解析出错回到默认、商城切换、点套餐打开充值页 */
@RunWith(RobolectricTestRunner.class)
public class RechargeFragmentTest
{
    /**
     * Activity of the latest start call; tests read the intents they start from it, so a second
     * start in one test replaces it.
     */
    private FragmentActivity host;

    /**
     * Builds one package as JSON text; price is the sort id followed by "0", so sort 3 gives price
     * "30", and the name is "套餐" plus the id, which the click test reads back.
     */
    private static String goods(int sort, String id, String flag)
    {
        return "{\"sort_id\":" + sort + ",\"bid\":\"kc\",\"goods_id\":\"" + id + "\",\"recommend_flag\":\"" + flag
                + "\",\"name\":\"套餐" + id + "\",\"des\":\"说明\",\"price\":\"" + sort + "0\",\"buy_limit\":\"0\","
                + "\"goods_type\":\"1\",\"total_flag\":\"0\",\"convert_price\":\"10\",\"pure_name\":\"n\",\"present\":\"p\"}";
    }

    /**
     * A non-null string is written under RechargeGoodsInfo before the fragment exists, so the
     * fragment can read it while creating its view; null writes nothing.
     */
    private View start(String stored)
    {
        if (stored != null)
        {
            PrefUtils.putString(RuntimeEnvironment.getApplication(), "RechargeGoodsInfo", stored);
        }
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RechargeFragment fragment = new RechargeFragment();
        // Committing and then executing pending transactions attaches the fragment at once, so
        // getView is non-null; idling the main looper then runs whatever the fragment posted while
        // it was created.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return fragment.getView();
    }

    /**
     * Joins the goodsId of each adapter item with commas in adapter order, for example
     * "G1,G2,G3,G4"; every test checks order and count through this string.
     */
    private static String names(View root)
    {
        PackageAdapter adapter = (PackageAdapter) ((ListView) root.findViewById(R.id.charge_package_listview)).getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            sb.append(i > 0 ? "," : "").append(((GoodsInfo) adapter.getItem(i)).goodsId);
        }
        return sb.toString();
    }

    @Test
    public void defaultsWhenNothingStored()
    {
        View root = start(null);
        StringBuilder ids = new StringBuilder();
        // Expects at most the first four defaults, the same cap of four that the five-package test
        // shows before more is clicked; the id is column 1 of each default row.
        for (int i = 0; i < AppConfig.DEFAULT_GOODS.length && i < 4; i++)
        {
            ids.append(i > 0 ? "," : "").append(AppConfig.DEFAULT_GOODS[i][1]);
        }
        assertEquals(ids.toString(), names(root));
        // The more button is expected to show only when there are more than four defaults.
        assertEquals(AppConfig.DEFAULT_GOODS.length > 4 ? View.VISIBLE : View.GONE,
                root.findViewById(R.id.btn_recharge_more).getVisibility());
        // Without on_show_shop the plain title is shown and the shop tab bar stays hidden.
        assertEquals(View.VISIBLE, root.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_title_bar).getVisibility());
    }

    @Test
    public void fiveStoredPackagesSortedWithMoreButtonAndPageOpens()
    {
        // Stored out of order with sort ids 5, 2, 4, 1 and 3; sorted ascending they give G1 to G5,
        // and only the first four are listed until more is clicked.
        View root = start("[" + goods(5, "G5", "0") + "," + goods(2, "G2", "0") + "," + goods(4, "G4", "0") + ","
                + goods(1, "G1", "0") + "," + goods(3, "G3", "1") + "]");
        assertEquals("G1,G2,G3,G4", names(root));
        View more = root.findViewById(R.id.btn_recharge_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        // Clicking more must append the fifth package and hide the button.
        more.performClick();
        assertEquals("G1,G2,G3,G4,G5", names(root));
        assertEquals(View.GONE, more.getVisibility());

        ListView list = (ListView) root.findViewById(R.id.charge_package_listview);
        // Position 2 is G3 after sorting; getView builds a new row, and that row's click must
        // start the web-view activity.
        list.getAdapter().getView(2, null, list).performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(WeiboShareWebViewActivity.class.getName(), page.getComponent().getClassName());
        // AboutBusiness holds the title at index 0 and the page URL at index 2, which starts with
        // the service base URL, the recharge path and the goods id.
        String[] about = page.getStringArrayExtra("AboutBusiness");
        assertEquals("套餐G3", about[0]);
        assertTrue(about[2], about[2].startsWith(AppConfig.getServiceUrl(host) + "/pay/recharge?goods_id=G3"));
    }

    @Test
    public void malformedStoredValuesFallBackToDefaults()
    {
        // An ad entry and the colour "blue1" are seeded together with a cut-off package list, so
        // one fragment faces both bad values.
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "JKEY_AD_CONFIG_400401", "[{\"title\":\"手机商城\",\"url\":\"/shop\"}]");
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "recharge_adconfig", "blue1");
        // The stored text ends after "sort_id", so no package can be read and the first listed id
        // must be the first default.
        View root = start("{\"sort_id\":");
        assertEquals(AppConfig.DEFAULT_GOODS[0][1], names(root).split(",")[0]);
        assertEquals(View.VISIBLE, root.findViewById(R.id.slid_recharge_title).getVisibility()); // an unreadable colour is skipped
    }

    /** 同序号时推荐在前；缺字段的一项结束解析，前面的保留 */
    @Test
    public void sortByIdThenRecommendAndStopAtBrokenItem()
    {
        // Traced: A(sort 2, flag 0), B(sort 2, flag 1), C(sort 1), then an object without most
        // fields, then D. D is never reached, C leads with sort id 1, and B's flag 1 puts it ahead
        // of A, giving C,B,A; three items stay under the cap of four.
        View root = start("[" + goods(2, "A", "0") + "," + goods(2, "B", "1") + "," + goods(1, "C", "0") + ","
                + "{\"sort_id\":0,\"bid\":\"kc\"}," + goods(0, "D", "1") + "]");
        assertEquals("C,B,A", names(root));
        assertEquals(View.GONE, root.findViewById(R.id.btn_recharge_more).getVisibility());
    }

    @Test
    public void shopTabSwitchesWhenShopShown()
    {
        // With on_show_shop set to yes the tab bar shows, and the radio group switches between the
        // shop web view and the recharge scroll view.
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "on_show_shop", "yes");
        View root = start(null);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_title_bar).getVisibility());
        RadioGroup group = (RadioGroup) root.findViewById(R.id.rg_recharge);
        group.check(R.id.rb_recharge_shop);
        assertEquals(View.VISIBLE, root.findViewById(R.id.sc_webview).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.recharge_scrollview).getVisibility());
        group.check(R.id.rb_recharge_center);
        assertEquals(View.GONE, root.findViewById(R.id.sc_webview).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.recharge_scrollview).getVisibility());
        // The broadcast must bring the shop view back even after the centre tab was chosen; idling
        // the looper delivers it.
        host.sendBroadcast(new Intent("action_show_recharge_phone_mall"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, root.findViewById(R.id.sc_webview).getVisibility());
    }

    /**
     * Reads the whole response body as UTF-8: the \A delimiter matches only at the start of input,
     * so next returns everything, and an empty body makes next throw.
     */
    private static String get(String url) throws Exception
    {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8"))
        {
            return in.useDelimiter("\\A").next();
        }
    }

    /** 登录后：商城地址随广播载入；再打开时列出服务出售的套餐、商城页签和广告；充值页点“确认支付”不加余额 */
    @Test
    public void afterLoginServicePackagesShopAndAdsShowAndUnpaidPageCreditsNothing() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer s = StandInServer.start(0, 0);
        try
        {
            // The service URL plus the stored id and password make the app act as the logged-in
            // account, which starts with balance 5.
            PrefUtils.putString(app, AppConfig.KEY_SERVICE_URL, s.baseUrl());
            String uid = s.addAccount("13900003333", "123456", 5);
            PrefUtils.putString(app, "PREFS_ID_OF_KC", uid);
            PrefUtils.putString(app, "PREFS_PASSWORD_OF_KC", "123456");
            // The first fragment's shop web view is kept so its last loaded URL can be watched
            // once the user-info reply arrives.
            WebView before = (WebView) start(null).findViewById(R.id.sc_webview);
            CallLogManager.getInstance().requestUserInfo(app);
            // Polls for up to 8 seconds, idling the main looper every 20 ms, because the reply
            // comes back asynchronously and no URL is loaded before it.
            for (long end = System.currentTimeMillis() + 8000; shadowOf(before).getLastLoadedUrl() == null
                    && System.currentTimeMillis() < end; Thread.sleep(20)) ShadowLooper.idleMainLooper();
            assertTrue(shadowOf(before).getLastLoadedUrl().startsWith(s.baseUrl() + "/shop?"));

            // A second fragment is built after the reply, so it is expected to list the service's
            // packages, ad and shop tab instead of the defaults.
            View root = start(null);
            assertEquals("1001,1002,1003,1004", names(root));
            ListView list = (ListView) root.findViewById(R.id.charge_package_listview);
            assertEquals(4, ((GoodsInfo) list.getAdapter().getItem(3)).sortId); // the defaults have sort id 0
            assertEquals(1, ((ViewGroup) root.findViewById(R.id.slide_image_flipper)).getChildCount());
            assertEquals("手机商城", ((TextView) root.findViewById(R.id.slid_recharge_title)).getText().toString());
            assertEquals(View.VISIBLE, root.findViewById(R.id.ll_title_bar).getVisibility());
            ((RadioGroup) root.findViewById(R.id.rg_recharge)).check(R.id.rb_recharge_shop);
            assertEquals(View.VISIBLE, root.findViewById(R.id.sc_webview).getVisibility());

            list.getAdapter().getView(0, null, list).performClick();
            // The page URL of the first package is fetched straight from the server, and its 确认支付
            // link is followed without any payment.
            String page = get(shadowOf(host).getNextStartedActivity().getStringArrayExtra("AboutBusiness")[2]);
            Matcher confirm = Pattern.compile("href=\"([^\"]+)\">确认支付").matcher(page);
            assertTrue(page, confirm.find());
            get(s.baseUrl() + confirm.group(1));
            // Following the confirm link must leave basic plus gift at the starting 5.
            assertEquals(5.0, s.account(uid).basic + s.account(uid).gift, 0);
        }
        finally
        {
            // Stopped in finally so a failed assertion does not leave the server running into
            // later tests.
            s.stop();
        }
    }
}
