/*
 * Runs KcCoreService against a StandInServer whose HTTP base URL and TCP push address are written
 * to preferences before each test. The tests check login with a stored account, delivery of a
 * pushed message to the dial tab, reloading of contacts and persistence of the call log. Results
 * appear on other threads, so waitFor polls a condition while idling the main looper until it
 * holds or eight seconds pass. The server is stopped after every test.
 */
package com.zalrara.base.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;
import com.fourcall.R;
import com.gl.v100.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import com.zalrara.netphone.KcMainActivity;
import standin.StandInServer;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer s;

	@Before
	public void up() throws Exception {
		s = StandInServer.start(0, 0);
		PrefUtils.putString(app, AppConfig.KEY_SERVICE_URL, s.baseUrl());
		PrefUtils.putString(app, AppConfig.KEY_PUSH_ADDRESS, "127.0.0.1:" + s.tcpPort());
	}

	@After
	public void down() {
		s.stop();
	}

	/**
	 * The final assert evaluates the condition once more, so a condition that turns true right at
	 * the deadline still passes, while one that never holds fails here after about 8 seconds
	 * instead of hanging.
	 */
	static void waitFor(Callable<Boolean> c) throws Exception {
		for (long end = System.currentTimeMillis() + 8000; !c.call() && System.currentTimeMillis() < end; Thread.sleep(20))
			ShadowLooper.idleMainLooper();
		assertTrue(c.call());
	}

	@Test
	public void storedAccountLogsInOverTcpAtStartThenPushedMessageReachesTheDialTab() throws Exception {
		final String uid = s.addAccount("13900001111", "123456", 8);
		s.setInvites(uid, 3);
		PrefUtils.putString(app, "PREFS_ID_OF_KC", uid);
		PrefUtils.putString(app, "PREFS_PASSWORD_OF_KC", "123456");
		ServiceController<KcCoreService> sc = Robolectric.buildService(KcCoreService.class).create();
		// A one-element array lets the anonymous receiver record the text of the last sysmsg
		// broadcast.
		final String[] sysmsg = { null };
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				sysmsg[0] = i.getStringExtra("msg");
			}
		}, new IntentFilter("action_sysmsg"));

		// an account stored at start: the service runs the same tasks as com.kc.succeed_register
		waitFor(() -> PrefUtils.getString(app, "tcpsid").length() > 0);
		// the receiver asked the service for the login-success tasks
		Intent tasks;
		while ((tasks = shadowOf(app).getNextStartedService()).getStringExtra("action") == null) ;
		assertEquals(KcCoreService.KC_ACTION_LOGIN_SUCC, tasks.getStringExtra("action"));
		// Robolectric only records started services, so the login-success intent is delivered to
		// the service by hand, with flags 0 and start id 1.
		sc.withIntent(tasks).startCommand(0, 1);
		// The balance of 8 given to addAccount must be stored with two decimals as "8.00", and the
		// server must count exactly one login.
		waitFor(() -> "8.00".equals(PrefUtils.getString(app, "total_balance")) && s.account(uid).logins == 1);
		// 3 is the invite count set with setInvites above.
		assertEquals("3", PrefUtils.getString(app, "jkey_invite_number"));
		assertEquals("13900001111", PrefUtils.getString(app, "PREFS_PHONE_NUMBER"));
		assertEquals("yes", PrefUtils.getString(app, "jkey_freemoney_show"));
		assertEquals(s.baseUrl() + "/page/feedback", PrefUtils.getString(app, PrefUtils.KEY_FEEDBACK_URL));
		// the TCP login waited for the sid: the heartbeat and link-check alarms are set
		waitFor(() -> shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size() == 2);

		// The main activity must be running for the pushed message to appear as a dialog on the
		// dial tab.
		Robolectric.buildActivity(KcMainActivity.class).setup();
		s.addPushMessage(uid, "话费到账啦", "通知", "知道了", "0", "");
		waitFor(() -> sysmsg[0] != null && sysmsg[0].contains("话费到账啦"));
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
				&& "话费到账啦".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlog_title)).getText().toString()));
		// shown on the dial tab, then acknowledged: no longer pending at the next TCP login
		waitFor(() -> s.account(uid).pendingPush.isEmpty() && PrefUtils.getString(app, "jkey_getpushmsgid").isEmpty());
		LoginManager.logout();
	}

	@Test
	public void aContactAddedToThePhoneReloadsTheCache() throws Exception {
		// Registers the provider under the contacts authority so the service's queries and
		// observer reach it; clear empties whatever an earlier test left.
		Robolectric.setupContentProvider(standin.ContactsStandInProvider.class, android.provider.ContactsContract.AUTHORITY);
		standin.ContactsStandInProvider.clear();
		ServiceController<KcCoreService> sc = Robolectric.buildService(KcCoreService.class).create();
		standin.ContactsStandInProvider.addContact("王五", "13700001234");
		// Advances the main looper clock by 600 ms so that a reload posted with a delay after the
		// new contact becomes due.
		ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
		waitFor(() -> ContactCache.contacts.size() == 1);
		assertEquals("王五", ContactCache.contacts.get(0).name);
		// a stopped service leaves no observer and no receiver behind
		sc.destroy();
		// After destroy, no observer may remain on the contacts URI and no RegisterSucceedReceiver
		// may remain registered.
		assertTrue(shadowOf(app.getContentResolver()).getContentObservers(android.provider.ContactsContract.Contacts.CONTENT_URI).isEmpty());
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			assertFalse(w.broadcastReceiver instanceof RegisterSucceedReceiver);
	}

	@Test
	public void callLogSurvivesARestartAndKeepsTheFee() throws Exception {
		CallLogRecord r = new CallLogRecord();
		r.calledName = "张三";
		r.calledNumber = "13800138000";
		r.duration = "00:01:05";
		r.fee = "0.62";
		// Three records but two share 13800138000, so callLogs must hold two entries, one per
		// number, with two records under the first.
		CallLogManager.getInstance().addRecord(app, r);
		CallLogManager.getInstance().addRecord(app, copy("13800138000"));
		CallLogManager.getInstance().addRecord(app, copy("01088886666"));
		assertEquals(2, ContactCache.callLogs.size());
		ContactCache.callLogs.clear();
		CallLogManager.getInstance().loadCallLog(app); // as after a restart: read back from the store
		// The number is given with +86, spaces and dashes, yet it must find the 13800138000 log.
		CallLogData d = CallLogManager.getInstance().getCallLog("+86 138-0013-8000");
		assertEquals(2, d.getRecords().size());
		// The 0.62 record added first sits at index 1, so the later copy with fee 0.31 is at index
		// 0.
		assertEquals("0.62", d.getRecords().get(1).fee);
		assertEquals("张三", d.getRecords().get(1).name);
		CallLogManager.getInstance().clearCallLog(app);
		assertEquals(0, ContactCache.callLogs.size());
		assertNull(CallLogManager.getInstance().getCallLog("13800138000"));
	}

	/**
	 * A record with only a number and a fee of 0.31, and no name or duration.
	 */
	private static CallLogRecord copy(String number) {
		CallLogRecord r = new CallLogRecord();
		r.calledNumber = number;
		r.fee = "0.31";
		return r;
	}
}
