/*
 * Robolectric tests of the "me" tab, which is child 3 of the indicator, backed by a StandInServer
 * started before each test and stopped after it. setUp writes the server's base URL and TCP push
 * address into preferences before any activity is built. The logged-out test checks that four rows
 * only show a prompt while two rows open their activities. The logged-in test seeds an account,
 * invites and two messages, runs requestUserInfo, and polls until the message count is stored. It
 * then checks the badge, the message center, the red dot and the account page.
 */
package com.zalrara.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;

import com.fourcall.R;
import com.gl.v100.AppConfig;
import com.gl.v100.CallLogManager;
import com.gl.v100.PrefUtils;
import com.zalrara.base.activity.me.KcAccountActivity;
import com.zalrara.base.activity.me.KcCourseActivity;
import com.zalrara.base.activity.me.KcInformationActivity;
import com.zalrara.base.activity.setting.KcSetingActivity;
import com.zalrara.netphone.KcMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** 我的页：未登录时受保护的行提示登录，教程和设置直接打开；登录后新消息点亮小喇叭角标并打开消息中心，邀请人数增加亮红点，账户行打开账户页 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, 0);
        app = RuntimeEnvironment.getApplication();
        PrefUtils.putString(app, AppConfig.KEY_SERVICE_URL, server.baseUrl());
        PrefUtils.putString(app, AppConfig.KEY_PUSH_ADDRESS, "127.0.0.1:" + server.tcpPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A fresh main activity is built for each call, with the tab selected and the looper drained.
     */
    private KcMainActivity openMeTab() {
        KcMainActivity main = Robolectric.buildActivity(KcMainActivity.class).setup().get();
        ((FragmentIndicator) main.findViewById(R.id.indicator)).getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Sleeps real time past the click guard, then clicks and drains the looper.
     */
    private static void click(KcMainActivity main, int id) throws InterruptedException {
        Thread.sleep(550); // 防连点按真实时间算
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loggedOutRowsAskForLoginCourseAndSettingsOpen() throws Exception {
        KcMainActivity main = openMeTab();
        // Each protected row must show a prompt and start nothing; a null next activity proves no
        // launch happened.
        for (int id : new int[] {R.id.rl_my_account, R.id.rl_invite_friends, R.id.rl_make_calls, R.id.rl_my_activities}) {
            click(main, id);
            AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            prompt.dismiss();
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        click(main, R.id.rl_small_kc);
        assertEquals(KcCourseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.rl_kc_setting);
        assertEquals(KcSetingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInInviteCountLightsRedDotAndAccountOpens() throws Exception {
        // addAccount returns the user id that is stored as the logged-in account below, and the
        // server reports 2 invites for it.
        String uid = server.addAccount("13900005555", "123456", 3);
        server.setInvites(uid, 2);
        PrefUtils.putString(app, "PREFS_ID_OF_KC", uid);
        PrefUtils.putString(app, "PREFS_PASSWORD_OF_KC", "123456");
        server.addMessage("欢迎", "欢迎使用");
        server.addMessage("活动", "充值有礼");
        // The request finishes off the main thread, so the loop polls for up to five seconds,
        // sleeping 20 ms, until the stored message count equals the two messages added.
        CallLogManager.getInstance().requestUserInfo(app); // 登录成功任务：新消息条数
        for (long end = System.currentTimeMillis() + 5000; PrefUtils.getInt(app, "jkey_richmessage_list_no", 0) != 2
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        KcMainActivity main = openMeTab();
        KcMyselfFragment me = (KcMyselfFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_myself);
        // With the stored count in place, the nav button is shown and its badge is visible.
        assertTrue(me.rightNavButton.isShown()); // 小喇叭
        assertEquals(View.VISIBLE, me.badgeView.getVisibility());
        me.rightNavButton.performClick();
        assertEquals(KcInformationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        View redDot = main.findViewById(R.id.iv_red_dot);
        // The red dot appears only after later background work, so it is polled the same way for
        // up to five seconds.
        for (long end = System.currentTimeMillis() + 5000; redDot.getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, redDot.getVisibility());
        // The invite count is stored as the string "2", matching setInvites.
        assertEquals("2", PrefUtils.getString(app, "jkey_invite_number"));
        click(main, R.id.rl_my_account);
        assertEquals(KcAccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
