/*
 * Covers the course screen, the feedback form and the message center against a server started per
 * test with a logged-in account. Course rows open a web page whose signed parameters are posted
 * instead of being placed in the URL. The feedback form counts remaining characters, checks the QQ
 * or email contact and clears itself on success. The message center shows either an empty view or
 * stored messages, keeps a new-message count in preferences, and pages in older messages on
 * pull-down. setUp resets the static message list, the message cache and the information screen's
 * paging fields, so one test's state does not carry into the next.
 */
package com.zalrara.base.activity.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fourcall.R;
import com.elrivik.freemoney.activity.FreeMoneyTest;
import com.gl.v100.AppConfig;
import com.gl.v100.CallLogManager;
import com.gl.v100.InformationMessages;
import com.gl.v100.MessageCache;
import com.gl.v100.PrefUtils;
import com.zalrara.base.fragment.KcMyselfFragment;
import com.zalrara.weibo.WeiboShareWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** 使用教程、意见反馈、消息中心（下拉翻页） */
@RunWith(RobolectricTestRunner.class)
public class CourseFeedbackMessagesTest
{
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start(0, 0);
        PrefUtils.putString(app, AppConfig.KEY_SERVICE_URL, server.baseUrl());
        PrefUtils.putString(app, AppConfig.KEY_PUSH_ADDRESS, "127.0.0.1:" + server.tcpPort());
        PrefUtils.putString(app, "PREFS_ID_OF_KC", server.addAccount("13900003333", "123456", 5));
        PrefUtils.putString(app, "PREFS_PASSWORD_OF_KC", "123456");
        InformationMessages.messages.clear();
        MessageCache.cache.clear();
        KcInformationActivity.pageIndex = 1;
        KcInformationActivity.scrollMode = 1;
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    /**
     * Polls the same way the other tests do, but returns the result instead of asserting it, so
     * callers wrap it in assertTrue. At most 250 rounds of 20 ms gives about 5 s.
     */
    private static boolean waitFor(Callable<Boolean> done) throws Exception
    {
        for (int i = 0; i < 250 && !done.call(); i++)
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return done.call();
    }

    @Test
    @Config(shadows = FreeMoneyTest.PostingWebView.class)
    public void courseRowsOpenPagesAndFeedbackIsValidated() throws Exception
    {
        // With the PostingWebView shadow active, the web view's URL and posted body are kept in
        // that class's static url and body fields for the checks below.
        PrefUtils.putString(app, PrefUtils.KEY_FEEDBACK_URL, server.baseUrl() + "/page/feedback");
        KcCourseActivity course = Robolectric.buildActivity(KcCourseActivity.class).setup().get();
        Thread.sleep(600); // past the double-click guard
        course.findViewById(R.id.course_opinion_tickling_layout).performClick();
        Intent page = shadowOf(course).getNextStartedActivity();
        assertEquals(WeiboShareWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page URL is the third entry of the AboutBusiness array and must not contain pwd=.
        // Building the web page then loads that same URL with pwd= in the posted body instead.
        String url = page.getStringArrayExtra("AboutBusiness")[2];
        assertFalse(url, url.contains("pwd="));
        // the signed parameters, password included, are posted to the feedback page
        Robolectric.buildActivity(WeiboShareWebViewActivity.class, page).setup();
        assertEquals(url, FreeMoneyTest.PostingWebView.url);
        assertTrue(FreeMoneyTest.PostingWebView.body, FreeMoneyTest.PostingWebView.body.contains("pwd="));
        Thread.sleep(1100); // 连续点击会被忽略
        course.findViewById(R.id.course_tariff_layout).performClick();
        assertEquals(WeiboShareWebViewActivity.class.getName(),
                shadowOf(course).getNextStartedActivity().getComponent().getClassName());

        final KcFeedBackActivity feedback = Robolectric.buildActivity(KcFeedBackActivity.class).setup().get();
        final EditText content = (EditText) feedback.findViewById(R.id.content_et);
        EditText qq = (EditText) feedback.findViewById(R.id.yx_qq_et);
        content.setText("通话很清楚，希望增加套餐");
        // Twelve characters typed leaves 188 of the 200 allowed.
        assertTrue(KcFeedBackActivity.getInputHintTextView(feedback).getText().toString().contains("还剩188字"));
        qq.setText("123");
        feedback.findViewById(R.id.feedback_btn).performClick();
        // The contact "123" is refused with a toast and the typed content is kept. With "12345"
        // the submit succeeds, empties the content field and shows the success toast.
        assertEquals("请输入正确的QQ号码或邮箱", ShadowToast.getTextOfLatestToast());
        assertEquals("通话很清楚，希望增加套餐", content.getText().toString());
        qq.setText("12345");
        feedback.findViewById(R.id.feedback_btn).performClick();
        assertTrue(waitFor(() -> content.getText().length() == 0));
        assertEquals("提交成功！！", ShadowToast.getTextOfLatestToast());
    }

    /** QQ 为 5 到 12 位数字（空格去掉），或邮箱 */
    @Test
    public void contactValidation()
    {
        KcFeedBackActivity a = Robolectric.buildActivity(KcFeedBackActivity.class).setup().get();
        // "123 456 789" counts as nine digits once the spaces are removed. Thirteen digits and an
        // empty string fail.
        assertTrue(KcFeedBackActivity.validateContact(a, "12345"));
        assertTrue(KcFeedBackActivity.validateContact(a, "123 456 789"));
        assertTrue(KcFeedBackActivity.validateContact(a, "kc@fourcall.com"));
        assertFalse(KcFeedBackActivity.validateContact(a, "123"));
        assertFalse(KcFeedBackActivity.validateContact(a, "1234567890123"));
        assertFalse(KcFeedBackActivity.validateContact(a, ""));
        EditText content = KcFeedBackActivity.getContentEditText(a);
        // A string of 230 copies of one character, made by replacing the NUL characters of a new
        // 230-length array, is cut down to the 200-character limit.
        content.setText(new String(new char[230]).replace('\0', '字'));
        assertEquals(200, content.getText().length());
    }

    @Test
    public void messageCenterShowsServerMessagesOrEmptyView() throws Exception
    {
        KcInformationActivity empty = Robolectric.buildActivity(KcInformationActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // With no stored messages, the empty view is shown.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_information_null).getVisibility());

        KcMyselfFragment.yellowDot = new ImageView(app); // 我的页标题的黄点
        server.addMessage("欢迎", "欢迎使用");
        CallLogManager.getInstance().requestUserInfo(app); // 登录成功任务存下服务的新消息条数
        // One message added on the server gives a new-message count of 1 after the user-info
        // request.
        assertTrue(waitFor(() -> PrefUtils.getInt(app, "jkey_richmessage_list_no", 0) == 1));
        final KcInformationActivity center = Robolectric.buildActivity(KcInformationActivity.class).setup().get();
        final ListView list = (ListView) center.findViewById(R.id.bytc_another_info);
        // The count must exceed 1 because the adapter's first row is a header. Opening the center
        // also resets the new-message count to 0.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.ll_information_null).getVisibility());
        assertEquals(0, PrefUtils.getInt(app, "jkey_richmessage_list_no", 0));
        // Writing -1 lets the next wait tell a fresh write of 0 apart from the value already
        // stored.
        PrefUtils.putInt(app, "jkey_richmessage_list_no", -1);
        CallLogManager.getInstance().requestUserInfo(app);
        assertTrue(waitFor(() -> PrefUtils.getInt(app, "jkey_richmessage_list_no", -1) == 0)); // 取走的消息不再算新消息
    }

    /** 每页 10 条，最新的在底部；下拉读入更早的一页；同一消息不重复保存 */
    @Test
    public void pullDownLoadsOlderPages() throws Exception
    {
        StringBuilder json = new StringBuilder("{\"result\":\"0\",\"msg_list\":[");
        for (int i = 1; i <= 25; i++)
        {
            json.append(i > 1 ? "," : "").append("{\"msg_id\":\"" + i + "\",\"title\":\"消息" + i
                    + "\",\"content\":\"内容\",\"time\":\"2014-05-01 10:" + (i < 10 ? "0" : "") + i + ":00\"}");
        }
        json.append("]}");
        // store returns how many messages were new: 25 the first time, and 0 when the same ids are
        // stored again.
        assertEquals(25, InformationMessages.store(app, json.toString()));
        assertEquals(0, InformationMessages.store(app, json.toString()));

        KcInformationActivity a = Robolectric.buildActivity(KcInformationActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) a.findViewById(R.id.bytc_another_info);
        // The first page holds the newest ten messages, 消息16 to 消息25, with the newest in the last
        // row.
        assertEquals(11, list.getAdapter().getCount()); // 表头 + 10 条
        assertEquals("消息16", ((InformationMessages.Item) list.getAdapter().getItem(1)).title);
        assertEquals("消息25", ((InformationMessages.Item) list.getAdapter().getItem(10)).title);

        // Each pull adds an older page above the rest: first 消息6 to 消息15, then 消息1 to 消息5. A third
        // pull finds nothing older, so row 1 stays 消息1. That leaves 1 header plus 25 messages, 26
        // rows, and pageIndex goes from 1 to 4 over the three pulls, the empty one included.
        String[] firstAfterPull = { "消息6", "消息1", "消息1" };
        for (String expected : firstAfterPull)
        {
            list.setSelection(0);
            ShadowLooper.idleMainLooper();
            pullDown(a.findViewById(R.id.chatting_pull_down_view));
            ShadowLooper.idleMainLooper();
            assertEquals(expected, ((InformationMessages.Item) list.getAdapter().getItem(1)).title);
        }
        assertEquals(26, list.getAdapter().getCount());
        assertEquals(4, KcInformationActivity.pageIndex);
    }

    /**
     * Sends a downward drag to the pull-down view: a press at y 50, moves to 200 and then 400 over
     * 100 ms, and a release at 400.
     */
    private static void pullDown(View view)
    {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
    }
}
