/*
 * Robolectric tests of the free-money web screen and the screens it leads to. They run against a
 * local server whose address setUp stores with the user id and free-money settings. The WebView
 * loads nothing under Robolectric, so the tests fetch pages over HTTP themselves. They replay the
 * page callbacks through pageShown, which lets the activity set its title, button and history as
 * after a real load. The PostingWebView shadow keeps the last POST so the login body can be
 * checked.
 */
package com.elrivik.freemoney.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import com.fourcall.R;
import com.gl.v100.*;
import com.zalrara.base.activity.me.KcMakeMoneyActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.*;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FreeMoneyTest.PostingWebView.class)
public class FreeMoneyTest {
	/** Robolectric's WebView keeps no POST: this one keeps the last one, then loads its address. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Static, so they hold the last POST of any test until the next postUrl call.
		 */
		public static String url, body;

		@Implementation
		protected void postUrl(String u, byte[] data) {
			url = u;
			body = new String(data);
			// Loading the address afterwards makes getUrl return it, and the tests take that as
			// the home page.
			loadUrl(u);
		}
	}

	static Intent next(android.app.Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static void assertOpens(Class<?> c, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
	}

	static void later() {
		// Runs main-looper tasks due within the next second before the real-time wait below.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		try {
			Thread.sleep(550); // 防连点按真实时间算
		} catch (InterruptedException e) {
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	private KcFreeMoneyActivity activity;
	private WebView web;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0, 0);
		PrefUtils.putString(app, AppConfig.KEY_SERVICE_URL, server.baseUrl());
		PrefUtils.putString(app, "PREFS_ID_OF_KC", "1001");
		PrefUtils.putString(app, "jkey_freemoney_show", "yes");
		PrefUtils.putString(app, "jkey_freemoney_hosturl", server.baseUrl() + "/freemoney");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void open() {
		activity = Robolectric.buildActivity(KcFreeMoneyActivity.class).setup().get();
		web = (WebView) activity.findViewById(R.id.myWebView);
	}

	/** 网页引擎在 Robolectric 里不加载：按引擎的顺序调用页面回调，标题取 html 里的 title */
	private void pageShown(String url, String title) {
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A page that is not yet current must be reached through the client, which has to claim
		// the link by returning true.
		if (!url.equals(web.getUrl())) assertTrue(client.shouldOverrideUrlLoading(web, url));
		// This history entry is what lets the back key step back through the replayed pages.
		shadowOf(web).pushEntryToHistory(url);
		client.onPageStarted(web, url, null);
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
		client.onPageFinished(web, url);
		// Runs the work the callbacks posted to the main thread.
		ShadowLooper.idleMainLooper();
	}

	private void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.sys_title_txt)).getText().toString();
	}

	private static String get(String url) throws Exception {
		// With the \A delimiter, next() returns the whole response as one token.
		return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	private static String find(String regex, String html) {
		Matcher m = Pattern.compile(regex).matcher(html);
		assertTrue(regex, m.find());
		return m.group(1);
	}

	@Test
	public void pagesLinkShareAndMakeMoney() throws Exception {
		open();
		String home = web.getUrl();
		// 账号和密码在 POST 请求体里，不在地址里
		assertEquals(server.baseUrl() + "/freemoney/index.action", home);
		assertTrue(PostingWebView.body, PostingWebView.body.contains("uid=1001&userpwd="));
		// Sending the posted body as a query string lets a plain GET fetch the home page's HTML.
		String html = get(home + "?" + PostingWebView.body);
		String homeTitle = find("<title>(.*?)</title>", html);
		pageShown(home, homeTitle);
		assertEquals(homeTitle, title());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_nav_right).getVisibility());
		// 链接进入下一页，返回恢复标题
		String next = new URL(new URL(home), find("href=\"((?!gldx:)[^\"]+)\"", html)).toString();
		String nextTitle = find("<title>(.*?)</title>", get(next));
		pageShown(next, nextTitle);
		assertEquals(nextTitle, title());
		back();
		assertEquals(homeTitle, title());
		assertEquals(home, web.getUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, home); // 引擎回到首页
		ShadowLooper.idleMainLooper();
		// 分享链接打开分享对话框，短信项带着文字打开短信
		String share = find("href=\"(gldx://share\\?text=[^\"]+)\"", html);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, share);
		ShadowLooper.idleMainLooper();
		Intent dialog = next(activity);
		String text = dialog.getStringExtra("freeMoney");
		// No '%' left means the escaped text in the link was decoded before it was passed on.
		assertTrue(text.length() > 0 && !text.contains("%"));
		KcFreeMoneyShareDialogAct act = Robolectric.buildActivity(KcFreeMoneyShareDialogAct.class, dialog).setup().get();
		// Waits out the click guard before the dialog's message item is clicked.
		later();
		ShadowDialog.getLatestDialog().findViewById(R.id.freemoney_message).performClick();
		assertEquals(text, next(act).getStringExtra("sms_body"));
		// 点对话框外取消：透明界面一起关闭；界面被系统销毁时对话框也关闭
		act = Robolectric.buildActivity(KcFreeMoneyShareDialogAct.class, dialog).setup().get();
		// Cancelling the dialog, as a tap outside it does, must also finish the host screen.
		ShadowDialog.getLatestDialog().cancel();
		ShadowLooper.idleMainLooper();
		assertTrue(act.isFinishing());
		org.robolectric.android.controller.ActivityController<KcFreeMoneyShareDialogAct> c = Robolectric.buildActivity(KcFreeMoneyShareDialogAct.class, dialog).setup();
		android.app.Dialog shown = ShadowDialog.getLatestDialog();
		// Destroying the screen while its dialog shows must dismiss that dialog.
		c.destroy();
		assertFalse(shown.isShowing());
		// 右上角进入“我的”，那里的右上角进入帮助
		later();
		activity.findViewById(R.id.btn_nav_right).performClick();
		Intent me = next(activity);
		assertOpens(KcFreeMoneyMeActivity.class, me);
		KcFreeMoneyMeActivity meAct = Robolectric.buildActivity(KcFreeMoneyMeActivity.class, me).setup().get();
		meAct.findViewById(R.id.btn_nav_right).performClick();
		assertOpens(KcFreeMoneyHelpActivity.class, next(meAct));

		// 赚话费界面：开通免费赚钱时列出它，点它打开免费赚钱
		KcMakeMoneyActivity make = Robolectric.buildActivity(KcMakeMoneyActivity.class).setup().get();
		ListView list = (ListView) make.findViewById(R.id.make_money_list);
		// Three entries, with free money listed because setUp stored jkey_freemoney_show as yes;
		// it sits at position 2.
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).performItemClick(2);
		assertOpens(KcFreeMoneyActivity.class, next(make));
	}

	@Test
	public void backWalksHistoryThenCloses() {
		open();
		String home = web.getUrl();
		String base = PrefUtils.getString(app, "jkey_freemoney_hosturl");
		// Three pages deep: home, help, then me. On the me page the right button is hidden.
		pageShown(home, "免费赚钱");
		pageShown(base + "/help.html", "帮助");
		pageShown(base + "/me.html", "我的");
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_nav_right).getVisibility());
		// Each back restores the previous page's title; only a back at home closes the screen.
		back();
		assertEquals("帮助", title());
		back();
		assertEquals("免费赚钱", title());
		assertEquals(home, web.getUrl());
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}
}
