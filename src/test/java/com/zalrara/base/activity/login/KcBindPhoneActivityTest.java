/*
 * Drives the phone registration and binding screen end to end through its on-screen digit
 * keyboard. It runs against a server started fresh in setUp, whose address and push port are
 * written to preferences, plus an SMS content provider that lets a test deliver a text message.
 * Each scenario types a number, asks for a code, reads the issued code back from the server,
 * enters it, and checks the saved credentials, the next screen and the toasts. The last test
 * checks the number, code and SMS-parsing rules directly, and tearDown stops the server after
 * every test.
 */
package com.zalrara.base.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fourcall.R;
import com.gl.v100.AppConfig;
import com.gl.v100.BindInputWatcher;
import com.gl.v100.CallHelper;
import com.gl.v100.CallLogManager;
import com.gl.v100.PrefUtils;
import com.zalrara.base.util.ReceiverNoteObserver;
import com.zalrara.netphone.KcMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.SmsStandInProvider;
import standin.StandInServer;

/** 注册与绑定手机：验证码请求、错误验证码、短信验证码、注册后登录进主页面、退出后凭验证码登回、绑定；号码与验证码规则 */
@RunWith(RobolectricTestRunner.class)
public class KcBindPhoneActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, 0);
        PrefUtils.putString(ctx, AppConfig.KEY_SERVICE_URL, server.baseUrl());
        PrefUtils.putString(ctx, AppConfig.KEY_PUSH_ADDRESS, "127.0.0.1:" + server.tcpPort());
        // Registers the provider under the "sms" authority; the first test relies on this so that
        // a message passed to deliver ends up filling in the code field.
        Robolectric.setupContentProvider(SmsStandInProvider.class, "sms");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls the condition for at most 250 rounds, each sleeping 20 ms of real time and then
     * running 20 ms of main-looper work, so about 5 s of real time in all. Mixing real sleep with
     * looper idling lets both kinds of pending work move forward. If the condition still fails at
     * the end, the final assert fails with "timed out".
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Maps each digit character to its keyboard button by subtracting '0': '7' gives index 7,
     * which is R.id.keyboard_btn_07. A non-digit character would index outside the array and
     * throw. The same helper types both the number and the code, because the buttons feed
     * whichever field the screen's keyboard is currently on.
     */
    private static void type(KcBindPhoneActivity a, String digits) {
        int[] ids = {R.id.keyboard_btn_0, R.id.keyboard_btn_01, R.id.keyboard_btn_02, R.id.keyboard_btn_03, R.id.keyboard_btn_04,
                R.id.keyboard_btn_05, R.id.keyboard_btn_06, R.id.keyboard_btn_07, R.id.keyboard_btn_08, R.id.keyboard_btn_09};
        for (char c : digits.toCharArray()) a.findViewById(ids[c - '0']).performClick();
    }

    /**
     * Waits 550 ms of real time first, because the screen ignores a click that comes too soon
     * after the last one; without the wait the click would silently do nothing.
     */
    private static void click(KcBindPhoneActivity a, int id) throws InterruptedException {
        Thread.sleep(550); // 防连击
        a.findViewById(id).performClick();
    }

    /**
     * Only the latest toast is compared, so a matching toast that a later toast has replaced no
     * longer satisfies the wait.
     */
    private static Callable<Boolean> toast(final String text) {
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerWithWrongThenSmsCodeLogsInToMainScreen() throws Exception {
        ActivityController<KcMainActivity> open = Robolectric.buildActivity(KcMainActivity.class, new Intent(ctx, KcMainActivity.class)).setup(); // 主页面已打开（singleTask）
        Intent in = new Intent(ctx, KcBindPhoneActivity.class).putExtra("type", "reg").putExtra("newRegister", "newRegister");
        final KcBindPhoneActivity a = Robolectric.buildActivity(KcBindPhoneActivity.class, in).setup().get();
        type(a, "13912345678");
        EditText phone = (EditText) a.findViewById(R.id.msg_bind_phoneNumber);
        assertEquals("13912345678", phone.getText().toString());
        // The submit button becomes enabled once the eleven-digit number is typed.
        assertTrue(a.findViewById(R.id.kc_msg_button_text).isEnabled());
        click(a, R.id.msg_bind_agin_layout);
        waitFor(toast("验证码已发送至手机 :13912345678"));
        String code = server.lastCode("13912345678");
        // Picks a code that is certain to differ from the issued one: "1111", unless the real code
        // is "1111", in which case "2222".
        String wrong = code.equals("1111") ? "2222" : "1111";
        type(a, wrong); // 键盘已转到验证码框
        assertEquals(wrong, KcBindPhoneActivity.getVerifyCode(a));
        click(a, R.id.kc_msg_button_text);
        waitFor(toast("验证码错误，请重新输入"));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // 抖动后清空
        // Once the code field has been cleared, getVerifyCode reads back null rather than an empty
        // string.
        assertNull(KcBindPhoneActivity.getVerifyCode(a));

        // The message wraps the issued code in the product name and other words, so the screen has
        // to pick the code out itself; the next step waits until the code field holds exactly that
        // code.
        SmsStandInProvider.deliver("10690000", "【" + AppConfig.productName + "】您的验证码是" + code + "，请勿告诉他人");
        waitFor(() -> code.equals(KcBindPhoneActivity.getVerifyCode(a)));
        click(a, R.id.kc_msg_button_text);
        // A successful registration finishes the screen and starts the main screen with firstreg
        // set to "true". The new account's id, password and phone saved in preferences are then
        // compared with the server's record.
        waitFor(() -> a.isFinishing());
        Intent main = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(KcMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("true", main.getStringExtra("firstreg"));
        String uid = PrefUtils.getString(ctx, "PREFS_ID_OF_KC");
        assertEquals("13912345678", server.account(uid).phone);
        assertEquals(server.account(uid).password, PrefUtils.getString(ctx, "PREFS_PASSWORD_OF_KC"));
        assertEquals("13912345678", PrefUtils.getString(ctx, "PREFS_PHONE_NUMBER"));

        // After the user-info request stores "yes" under jkey_freemoney_show, the main-screen
        // intent is redelivered to the instance that is already open. That shows the new-user
        // welcome dialog and makes the free-money row visible.
        CallLogManager.getInstance().requestUserInfo(ctx); // 登录成功任务之一
        waitFor(() -> "yes".equals(PrefUtils.getString(ctx, "jkey_freemoney_show")));
        open.newIntent(main);
        ShadowLooper.idleMainLooper();
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        assertEquals("新用户注册赠送1元话费，绑定手机再送话费", ((TextView) welcome.findViewById(R.id.tv_text1)).getText().toString());
        assertEquals(View.VISIBLE, open.get().findViewById(R.id.rl_my_freeMoney).getVisibility());
    }

    @Test
    public void loggedOutUserSignsBackInFromTheLoginPrompt() throws Exception {
        // The account already exists with this phone and password, so entering the code logs in to
        // it rather than creating one; the saved id and password must be that account's.
        String uid = server.addAccount("13700002222", "246810", 5);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // checkLogin returns false when nobody is logged in and shows a prompt. The screen the
        // prompt starts is captured from the host activity and built from that intent.
        assertFalse(CallHelper.checkLogin("登录后才能使用此功能，是否现在登录？", host));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 登录
        ShadowLooper.idleMainLooper();
        KcBindPhoneActivity a = Robolectric.buildActivity(KcBindPhoneActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        type(a, "13700002222");
        click(a, R.id.msg_bind_agin_layout);
        waitFor(toast("验证码已发送至手机 :13700002222"));
        type(a, server.lastCode("13700002222"));
        click(a, R.id.kc_msg_button_text);
        waitFor(() -> a.isFinishing());
        assertEquals(uid, PrefUtils.getString(ctx, "PREFS_ID_OF_KC"));
        assertEquals("246810", PrefUtils.getString(ctx, "PREFS_PASSWORD_OF_KC"));
    }

    @Test
    public void loggedInAccountBindsPhone() throws Exception {
        // An account with an empty phone is logged in by writing its id and password to
        // preferences, and the screen is opened with no type extra. A correct code then binds the
        // number, finishes the screen and starts the next one with firstbind set to "true".
        String uid = server.addAccount("", "135790", 0);
        PrefUtils.putString(ctx, "PREFS_ID_OF_KC", uid);
        PrefUtils.putString(ctx, "PREFS_PASSWORD_OF_KC", "135790");
        KcBindPhoneActivity a = Robolectric.buildActivity(KcBindPhoneActivity.class, new Intent(ctx, KcBindPhoneActivity.class)).setup().get();
        type(a, "15000000001");
        click(a, R.id.msg_bind_agin_layout);
        waitFor(toast("验证码已发送至手机 :15000000001"));
        type(a, server.lastCode("15000000001"));
        click(a, R.id.kc_msg_button_text);
        waitFor(toast("绑定成功！"));
        assertTrue(a.isFinishing());
        assertEquals("true", Shadows.shadowOf(a).getNextStartedActivity().getStringExtra("firstbind"));
        assertEquals("15000000001", server.account(uid).phone);
        assertEquals("15000000001", PrefUtils.getString(ctx, "PREFS_PHONE_NUMBER"));
    }

    @Test
    public void tenDigitNumberIsRefused() throws Exception {
        KcBindPhoneActivity a = Robolectric.buildActivity(KcBindPhoneActivity.class,
                new Intent(ctx, KcBindPhoneActivity.class).putExtra("type", "reg")).setup().get();
        // With only ten digits the number field stays visible, and asking for a code shows the
        // 11-digit toast at once. The check needs no waiting, and the server has issued no code
        // for that number.
        type(a, "1391234567");
        assertEquals(View.VISIBLE, a.findViewById(R.id.msg_bind_phoneNumber_layout).getVisibility());
        click(a, R.id.msg_bind_agin_layout);
        assertEquals("请输入正确的11位手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastCode("1391234567"));
    }

    @Test
    public void numberAndCodeRules() {
        // An eleven-digit number starting with 1 passes, while ten digits, or eleven beginning
        // with 2, fail. Codes are four digits, so three digits or a letter fail. codeOf pulls a
        // four-digit code out of message text and returns null both for text without a code and
        // for a six-digit code.
        assertTrue(BindInputWatcher.isCompleteNumber("13800138000"));
        assertTrue(!BindInputWatcher.isCompleteNumber("1380013800") && !BindInputWatcher.isCompleteNumber("23800138000"));
        assertTrue(BindInputWatcher.isCode("0427") && !BindInputWatcher.isCode("427") && !BindInputWatcher.isCode("04a7"));
        assertEquals("0427", ReceiverNoteObserver.codeOf("您的验证码是0427，5分钟内有效"));
        assertNull(ReceiverNoteObserver.codeOf("会议改到2024年"));
        assertNull(ReceiverNoteObserver.codeOf("验证码123456"));
    }
}
