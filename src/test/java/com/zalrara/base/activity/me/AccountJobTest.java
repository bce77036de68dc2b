/*
 * Exercises the account screens against a server started in up(). up() also creates an account
 * holding 12.5 and writes its id, password and phone to preferences, so every screen starts logged
 * in. One test walks through balance display, the details screen, the change-password route and
 * logout. Another drives caller ID through refusal for low balance, opening, auto-renew toggling
 * and stopping. The last checks how a balance reply is parsed and how refusals and network
 * failures are shown; dialogs and toasts are read as the latest one Robolectric recorded.
 */
package com.zalrara.base.activity.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import com.fourcall.R;
import com.gl.v100.*;
import com.zalrara.base.activity.login.KcFindPwdActivity;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import standin.StandInServer;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer s;
	private String uid;

	@Before
	public void up() throws Exception {
		s = StandInServer.start(0, 0);
		PrefUtils.putString(app, AppConfig.KEY_SERVICE_URL, s.baseUrl());
		uid = s.addAccount("13900002222", "123456", 12.5);
		PrefUtils.putString(app, "PREFS_ID_OF_KC", uid);
		PrefUtils.putString(app, "PREFS_PASSWORD_OF_KC", "123456");
		PrefUtils.putString(app, "PREFS_PHONE_NUMBER", "13900002222");
	}

	@After
	public void down() {
		s.stop();
	}

	/**
	 * Loops until the condition holds or 8 s of wall-clock time pass, idling the main looper and
	 * then sleeping 20 ms each round; the final assert fails the test on timeout.
	 */
	static void waitFor(Callable<Boolean> c) throws Exception {
		for (long end = System.currentTimeMillis() + 8000; !c.call() && System.currentTimeMillis() < end; Thread.sleep(20))
			ShadowLooper.idleMainLooper();
		assertTrue(c.call());
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the text of the first child of the latest dialog's content view, which for the
	 * progress dialogs shown here is the message TextView; any other layout there would fail the
	 * cast.
	 */
	static String progress() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		return ((TextView) ((android.view.ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	/**
	 * Runs one second of looper time and then 550 ms of real time, so the next click is not
	 * dropped by the screens' click guard.
	 */
	static void later() throws InterruptedException {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Thread.sleep(550); // 防连点按真实时间算
	}

	@Test
	public void balanceDetailsPasswordAndLogout() throws Exception {
		final KcAccountActivity a = Robolectric.buildActivity(KcAccountActivity.class).setup().get();
		// The balance of 12.5 from the server is shown with two decimals and a yuan suffix, as
		// "12.50元".
		waitFor(() -> "12.50元".equals(text(a, R.id.kc_account_balance_money)));
		assertEquals(uid, text(a, R.id.kc_account_kcuid_number));
		assertEquals("13900002222", text(a, R.id.kc_account_phoneNumber));
		later();
		a.findViewById(R.id.kc_account_balance_layout).performClick();
		// The details screen gets its figures in the intent from the account screen, so total and
		// basic balance are checked straight after setup with no waiting.
		Intent i = shadowOf(a).getNextStartedActivity();
		KcBalanceActivity b = Robolectric.buildActivity(KcBalanceActivity.class, i).setup().get();
		assertEquals("12.50元", text(b, R.id.kc_balance_total));
		assertEquals("12.50元", text(b, R.id.kc_balance_basic));
		// started without the bundle, the screen asks the service itself
		final KcBalanceActivity b2 = Robolectric.buildActivity(KcBalanceActivity.class).setup().get();
		waitFor(() -> "12.50元".equals(text(b2, R.id.kc_balance_total)));

		later();
		a.findViewById(R.id.kc_account_update_password).performClick();
		Intent pwd = shadowOf(a).getNextStartedActivity();
		assertEquals(KcFindPwdActivity.class.getName(), pwd.getComponent().getClassName());
		// The password screen opens with the account's phone already filled in.
		assertEquals("13900002222", text(Robolectric.buildActivity(KcFindPwdActivity.class, pwd).setup().get(), R.id.find_pwd_phone));

		later();
		a.findViewById(R.id.kc_account_login_out).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming the logout clears the login state, saves the phone as "" and finishes the
		// account screen.
		assertFalse(CallHelper.isLoggedIn(app));
		assertEquals("", PrefUtils.getString(app, "PREFS_PHONE_NUMBER"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void callerIdRefusedThenOpenedShowsEndDateThenStops() throws Exception {
		// With setBalance(uid, 2, 0) the open request is refused for insufficient balance. Any
		// dialog left from loading must be closed before the click.
		s.setBalance(uid, 2, 0);
		final KcCallerIdentificationActivity c = Robolectric.buildActivity(KcCallerIdentificationActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		later();
		c.findViewById(R.id.cid_open_close).performClick();
		assertEquals("正在开通来电显号…", progress());
		// Waits for an AlertDialog that has a positive button, which tells the refusal apart from
		// the progress dialog shown before it. Confirming the refusal opens the balance screen.
		waitFor(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog && ShadowAlertDialog.getLatestDialog().isShowing()
				&& ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null);
		assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().contains("余额不足"));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(KcBalanceActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());

		s.setBalance(uid, 20, 0);
		later();
		c.findViewById(R.id.cid_open_close).performClick();
		// After the balance is raised, opening succeeds once the server records cidStatus 1 and
		// the end-time field shows the server's renewal value.
		waitFor(() -> s.account(uid).cidStatus == 1 && text(c, R.id.cid_end_time).equals(s.account(uid).cidRenewal));
		assertTrue(text(c, R.id.cid_end_time).matches("\\d{4}-\\d{2}-\\d{2}.*"));
		// 自动续订：开通后为开，点一下取消，再点恢复
		for (int flag : new int[] { 1, 2 }) {
			later();
			c.findViewById(R.id.cid_aout_pay).performClick();
			waitFor(() -> s.account(uid).cidFlag == flag && !ShadowDialog.getLatestDialog().isShowing());
			// Flag 1 shows the auto-renew hint (0 is View.VISIBLE), and flag 2 hides it (8 is
			// View.GONE).
			assertEquals(flag == 1 ? 0 : 8, c.findViewById(R.id.cid_aout_pay_hint).getVisibility());
		}
		later();
		c.findViewById(R.id.cid_open_close).performClick();
		assertEquals("正在停用来电显号…", progress());
		// Stopping is confirmed by cidStatus 0 on the server and the caller-ID-closed string as
		// the latest toast.
		waitFor(() -> s.account(uid).cidStatus == 0 && ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().equals(app.getString(R.string.call_display_haveclose)));
	}

	@Test
	public void balanceReplyRules() throws Exception {
		JSONObject ok = new JSONObject("{\"result\":\"0\",\"balance\":\"3.00\",\"basicbalance\":\"2.00\",\"giftbalance\":\"1.00\","
				+ "\"valid_date\":\"2030-01-01\",\"calltime\":\"30\",\"balance_info\":\"i\",\"packagelist\":[{\"packagename\":\"来电显示\","
				+ "\"call_time\":\"0\",\"eff_time\":\"2024-01-01\",\"exp_time\":\"2024-02-01\"},{\"packagename\":\"包月\",\"call_time\":\"300\","
				+ "\"eff_time\":\"a\",\"exp_time\":\"b\"}]}");
		// Each package becomes four consecutive entries starting with its name, so two packages
		// give 8 entries and the second package's name sits at index 4.
		Bundle d = KcBalanceActivity.parseWallet(ok);
		assertEquals(8, d.getStringArrayList("taocan").size());
		assertEquals("包月", d.getStringArrayList("taocan").get(4));
		assertEquals("30", d.getString("callTime"));
		// A reply without giftbalance makes parseWallet throw JSONException rather than return a
		// partial bundle.
		ok.remove("giftbalance");
		try {
			KcBalanceActivity.parseWallet(ok);
			fail("a reply without giftbalance is refused");
		} catch (org.json.JSONException expected) {
		}
		// a refusal shows the service's reason, an unreachable service its failure text
		PrefUtils.putString(app, "PREFS_PASSWORD_OF_KC", "wrong1");
		// With a wrong saved password, the service's reason appears as a toast and the balance
		// field stays empty.
		final KcAccountActivity r = Robolectric.buildActivity(KcAccountActivity.class).setup().get();
		waitFor(() -> "账号不存在或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(r, R.id.kc_account_balance_money));
		// Once the server is stopped, a new account screen shows an empty balance and a toast that
		// mentions the network.
		s.stop();
		final KcAccountActivity a = Robolectric.buildActivity(KcAccountActivity.class).setup().get();
		waitFor(() -> "".equals(text(a, R.id.kc_account_balance_money)) && ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().contains("网络"));
	}
}
