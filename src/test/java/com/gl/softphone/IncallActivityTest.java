/*
 * Robolectric tests of the in-call screen, call placing and call-log fees. They run against a
 * local server that answers both HTTP requests and the TCP address the call engine registers to.
 * setUp points the service, push and direct-call addresses at it, adds an account, and shortens
 * SoftManager's ring and answer delays so a call connects within waitFor's limit. The tests drive
 * the shared SoftManager singleton, so tearDown hangs up to leave no call running into the next
 * test.
 */
package com.gl.softphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fourcall.R;
import com.gl.v100.AppConfig;
import com.gl.v100.CallHelper;
import com.gl.v100.CallLogData;
import com.gl.v100.PrefUtils;
import com.gl.v100.ServerProbe;
import com.zalrara.base.fragment.KcDialFragment;
import com.zalrara.netphone.KcMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IncallActivityTest {
    private Context ctx;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = StandInServer.start(0, 0);
        PrefUtils.putString(ctx, AppConfig.KEY_SERVICE_URL, server.baseUrl());
        PrefUtils.putString(ctx, AppConfig.KEY_PUSH_ADDRESS, "127.0.0.1:" + server.tcpPort());
        // the engine and the network probe point at this machine
        PrefUtils.putString(ctx, "JKEY_DRIECTCALLADDRANDPORT", "127.0.0.1:" + server.tcpPort());
        // addAccount returns the new account's id, stored here as the login id; its third argument
        // is the balance.
        PrefUtils.putString(ctx, "PREFS_ID_OF_KC", server.addAccount("13900001111", "123456", 10));
        PrefUtils.putString(ctx, "PREFS_PASSWORD_OF_KC", "123456");
        // 0 lets a call go straight to the mode in userDialValue without the direct-or-callback
        // choice.
        PrefUtils.putString(ctx, "hand_userdialvalue", "0");
        SoftManager.ringDelay = 200;
        SoftManager.answerDelay = 1200;
    }

    @After
    public void tearDown() {
        SoftManager.getInstance().sm_hangUp();
        server.stop();
    }

    private static void waitFor(Callable<Boolean> c) throws Exception {
        // Polls for up to 6 seconds of wall time, idling the main looper between checks so UI
        // updates posted from engine threads are applied. The condition is checked once more for
        // the final assert.
        long end = System.currentTimeMillis() + 6000;
        while (!c.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", c.call());
    }

    private IncallActivity open(Intent i) {
        return Robolectric.buildActivity(IncallActivity.class, i).setup().get();
    }

    @Test
    public void directCallRingsConnectsControlsAndHangsUpWithRecord() throws Exception {
        // 1 selects a direct call, which opens the in-call screen; the callback test uses 3, which
        // opens nothing.
        PrefUtils.putString(ctx, "userDialValue", "1");
        Activity host = Robolectric.setupActivity(Activity.class);
        CallHelper.callNumber("", "13800138000", "北京", host, "");
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(IncallActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800138000", next.getStringExtra("called_num"));

        final IncallActivity a = open(next);
        final TextView state = a.kc_callphone_callstate;
        waitFor(() -> "对方振铃中...".equals(state.getText().toString()));
        // The engine dials the number with a leading 0 added.
        assertEquals("013800138000", SoftManager.getInstance().getCallee());
        // A timer between 01 and 09 seconds shows the call was answered and is being timed.
        waitFor(() -> state.getText().toString().matches("00分0[1-9]秒"));
        android.app.NotificationManager nm = (android.app.NotificationManager) a.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Exactly one ongoing-call notification exists while talking.
        assertEquals(1, shadowOf(nm).size());
        // no name given (the dial pad's call): the notification shows the number
        assertEquals("13800138000", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());

        a.findViewById(R.id.kc_callphone_void_btn).performClick();
        assertTrue(SoftManager.getInstance().isMuted());
        a.findViewById(R.id.kc_callphone_hf_btn).performClick();
        assertTrue(AudioPlayer.getInstance().isSpeakerOn());
        a.findViewById(R.id.kc_callphone_keyboard_btn).performClick();
        assertEquals(View.VISIBLE, a.kc_callphone_keyboard_layout.getVisibility());
        a.findViewById(R.id.DTMF_DigitFiveButton).performClick();
        a.findViewById(R.id.DTMF_DigitJingButton).performClick();
        // Each keypad press is sent to the engine and echoed in the input field.
        assertEquals("5#", SoftManager.getInstance().getDtmf());
        assertEquals("5#", ((TextView) a.findViewById(R.id.txt_call_edit)).getText().toString());
        a.findViewById(R.id.kc_callphone_hf_btn).performClick();
        assertFalse(AudioPlayer.getInstance().isSpeakerOn());

        Thread.sleep(1100); // a notification refresh is queued when 挂断 is pressed
        a.findViewById(R.id.kc_callphone_callbtn).performClick();
        waitFor(() -> !SoftManager.getInstance().isInCall());
        // Advances the looper 2.1 s so the delayed close and notification removal run.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertTrue(a.isFinishing());
        assertEquals(0, shadowOf(nm).size());
        CallLogData log = CallHelper.loadCallLog("13800138000");
        assertNotNull(log);
        // The log keeps the duration in secondsToTime form and a one-unit fee at 0.31 per unit.
        // For comparison, 61 seconds give 0.62 and 125 seconds give 0.93.
        assertEquals(IncallActivity.secondsToTime(a.callduration), log.getFirstRecord().duration);
        assertEquals("0.31", log.getFirstRecord().fee);
    }

    @Test
    public void screenReopenedFromTheNotificationEndsWithTheCall() throws Exception {
        SoftManager engine = SoftManager.getInstance(); // a call runs in the engine, its screen is gone
        engine.sm_spInit(null, "android", AppConfig.brandId, "");
        engine.sm_register("127.0.0.1:" + server.tcpPort(), "1001", "123456", "13900001111", false);
        engine.sm_call("13800138000");
        waitFor(() -> engine.getState() == SoftManager.ST_TALKING);
        // With from_notification, the screen attaches to the call already running instead of
        // placing a new one.
        Intent i = new Intent(ctx, IncallActivity.class).putExtra("notifcation", "from_notification")
                .putExtra("called_num", "13800138000").putExtra("callduration", 5);
        IncallActivity again = open(i);
        // The far end hanging up must show the hung-up message and close the reopened screen.
        engine.farEndHangsUp();
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals("对方已挂断", again.kc_callphone_callstate.getText().toString());
        assertTrue(again.isFinishing());
    }

    @Test
    public void callBackModeSendsRequestAndShowsAnswer() throws Exception {
        PrefUtils.putString(ctx, "userDialValue", "3");
        Activity host = Robolectric.setupActivity(Activity.class);
        CallHelper.callNumber("张三", "13800138000", "", host, "");
        // Callback mode starts no screen; a waiting toast shows until the server's reply replaces
        // it.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("正在发起回拨，请稍候...", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !"正在发起回拨，请稍候...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("回拨成功，请注意接听来电", ShadowToast.getTextOfLatestToast());
        // The server records the callback as caller>callee.
        assertTrue(server.callbacks.contains("13900001111>13800138000"));
    }

    @Test
    public void landlineWithoutAreaCodeAndWrongNumberGetMessages() {
        KcMainActivity m = Robolectric.buildActivity(KcMainActivity.class).setup().get();
        // Seven digits count as a landline missing its area code; five digits are rejected as a
        // bad mobile number.
        KcDialFragment.dialInput.setText("1234567");
        KcMainActivity.startCall(m, "1");
        assertEquals("固定电话,请添加区号", ShadowToast.getTextOfLatestToast());
        KcDialFragment.dialInput.setText("12345");
        KcMainActivity.startCall(m, "1");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feeIsChargedPer61SecondsAndServiceNumberIsNotLogged() {
        // 61 seconds already bill two units, and 125 seconds bill three.
        assertEquals("0.62", feeOf("02011112222", 61));
        assertEquals("0.93", feeOf("02011113333", 125));
        // 8801 is treated as a service number, so no log entry is written for it.
        restored("8801").addOneCallLog(30);
        assertNull(CallHelper.loadCallLog("8801"));
    }

    @Test
    public void durationFormats() {
        // Up to 3600 seconds the form is minutes and seconds, so one hour reads 60分00秒. Longer
        // calls switch to hh:mm:ss; for example, 3725 becomes 01:02:05.
        assertEquals("02分05秒", IncallActivity.secondsToTime(125));
        assertEquals("60分00秒", IncallActivity.secondsToTime(3600));
        assertEquals("01:02:05", IncallActivity.secondsToTime(3725));
        assertEquals("10:00:00", IncallActivity.secondsToTime(36000));
    }

    @Test
    public void probeQualityByConnectTime() {
        // With 3000 as the second argument, connect times map to codes: -1 gives 800, 2000 gives
        // 801, 600 gives 803 and 20 gives 802.
        assertEquals(800, ServerProbe.quality(-1, 3000));
        assertEquals(801, ServerProbe.quality(2000, 3000));
        assertEquals(803, ServerProbe.quality(600, 3000));
        assertEquals(802, ServerProbe.quality(20, 3000));
    }

    /** Opens the screen the way the ongoing-call notification does (no new call placed). */
    private IncallActivity restored(String number) {
        Intent i = new Intent(ctx, IncallActivity.class).putExtra("notifcation", "from_notification")
                .putExtra("called_num", number).putExtra("callduration", 0);
        IncallActivity a = open(i);
        // Detaching the screen keeps engine events from reaching it.
        SoftManager.getInstance().removeListener(a); // no call runs behind it
        return a;
    }

    private String feeOf(String number, int seconds) {
        // Writes one record for the given duration, then reads back the first record's fee.
        restored(number).addOneCallLog(seconds);
        return CallHelper.loadCallLog(number).getFirstRecord().fee;
    }
}
