/*
 * Robolectric tests drive the settings screens through shared preferences. A call type chosen on
 * the call-type activity is stored in PrefUtils, and the settings page reads it back after a
 * lifecycle cycle. Toggles write boolean keys, and the update row either toasts or opens a dialog
 * depending on the stored upgrade keys. The second test stores a compatibility flag on the
 * voice-check page and starts a call screen whose state is polled on SoftManager, then checks the
 * about page's version text, hotline dialog and chat link.
 */
package com.zalrara.base.activity.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.*;
import com.fourcall.R;
import com.gl.softphone.IncallActivity;
import com.gl.softphone.SoftManager;
import com.gl.v100.PrefUtils;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Each call takes the next recorded launch off the shadow's queue, so two calls read two
	 * different launches; it returns null when nothing was started.
	 */
	static Intent next(android.app.Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Advances looper time so posted work runs, then waits real time because the click guard
	 * measures wall-clock time; an interrupt cuts the wait short and is ignored.
	 */
	private static void later() {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		try {
			Thread.sleep(550); // 防连点按真实时间算
		} catch (InterruptedException e) {
		}
	}

	@Test
	public void callTypeSwitchesAndUpgradeCheck() {
		// Stored before the activity is built, so the label starts from value "1", which the next
		// assertion expects to show as call_log_text7.
		PrefUtils.putString(app, "userDialValue", "1");
		ActivityController<KcSetingActivity> c = Robolectric.buildActivity(KcSetingActivity.class).setup();
		KcSetingActivity a = c.get();
		TextView type = (TextView) a.findViewById(R.id.kc_seting_calltype);
		assertEquals(a.getString(R.string.call_log_text7), type.getText().toString());
		// A separate activity; clicking its radio button writes "2" into the same key, and the "3"
		// default at the read only appears if nothing is stored.
		KcCallTypeSetingActivity t = Robolectric.buildActivity(KcCallTypeSetingActivity.class).setup().get();
		assertTrue(((RadioButton) t.findViewById(R.id.rb_call_soft)).isChecked());
		t.findViewById(R.id.rb_call_can).performClick();
		assertEquals("2", PrefUtils.getString(app, "userDialValue", "3"));
		// The label is only re-read during a lifecycle pass, so pausing and resuming makes the
		// page pick up "2".
		c.pause().stop().start().resume();
		assertEquals(a.getString(R.string.account_call_set_capacity), type.getText().toString());

		// 按键音：设置开关与拨号盘检查的是同一个设置
		later();
		// The keypad-tone read defaults to false, so true proves the click stored it.
		a.findViewById(R.id.kc_seting_keyboradvoice).performClick();
		assertTrue(PrefUtils.getBoolean(app, PrefUtils.KEY_KEYPAD_TONE, false));
		later();
		a.findViewById(R.id.kc_seting_autoanswer).performClick();
		// The default here is true, so false proves the click wrote false.
		assertFalse(PrefUtils.getBoolean(app, "call_answer_switch", true));

		// 没有升级：提示已是最新版本
		later();
		a.findViewById(R.id.kc_setting_update).performClick();
		// Two seconds of looper time lets the update check finish and post its toast.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("最新版本"));
		// 有升级：提示并询问
		PrefUtils.putString(app, "JKey_UpgradeUrl", "http://127.0.0.1:9/fourcall.apk");
		PrefUtils.putString(app, "JKey_UpgradeInfo", "新版本修复了通话问题");
		c.pause().stop().start().resume();
		assertEquals(View.VISIBLE, a.findViewById(R.id.kc_setting_update_hint).getVisibility());
		later();
		a.findViewById(R.id.kc_setting_update).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("新版本修复了通话问题", shadowOf(d).getMessage().toString());
	}

	@Test
	public void voiceDetectionAndAbout() throws Exception {
		PrefUtils.putString(app, "PREFS_ID_OF_KC", "1001");
		PrefUtils.putString(app, "PREFS_PASSWORD_OF_KC", "123456");
		ActivityController<KcVoiceDetectionActivity> vc = Robolectric.buildActivity(KcVoiceDetectionActivity.class).setup();
		vc.get().findViewById(R.id.kc_seting_voice_compatibility).performClick();
		assertTrue(PrefUtils.getBoolean(app, "jkey_dialtestmodelincall", false));
		// After a full lifecycle cycle the radio button must still be checked, which shows the
		// choice is read back from preferences.
		vc.pause().stop().start().resume();
		assertTrue(((RadioButton) vc.get().findViewById(R.id.kc_seting_voice_compatibility)).isChecked());
		later();
		vc.get().findViewById(R.id.kc_seting_voice_btn).performClick();
		ShadowLooper.idleMainLooper();
		Intent call = shadowOf(vc.get()).getNextStartedActivity();
		assertEquals("8801", call.getStringExtra("called_num"));
		// 测试呼叫在引擎替身上接通
		IncallActivity in = Robolectric.buildActivity(IncallActivity.class, call).setup().get();
		// Polls up to 100 times at 50 ms, about five seconds, draining the looper each time, and
		// stops early once the state reaches ST_TALKING.
		for (int i = 0; i < 100 && SoftManager.getInstance().getState() != SoftManager.ST_TALKING; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("8801", SoftManager.getInstance().getCallee());
		assertEquals(SoftManager.ST_TALKING, SoftManager.getInstance().getState());
		in.findViewById(R.id.kc_callphone_callbtn).performClick();

		KcAboutActivity about = Robolectric.buildActivity(KcAboutActivity.class).setup().get();
		String version = ((TextView) about.findViewById(R.id.kc_vesion)).getText().toString();
		// The version text doubles as the failure message, so a mismatch prints what was shown.
		assertTrue(version, version.startsWith("版本号") && version.endsWith("1.0.0"));
		about.findViewById(R.id.kc_about_server_phone).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// The negative button of the hotline dialog leads to an ACTION_DIAL intent.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent dial = next(about);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + com.gl.v100.AppConfig.servicePhone, dial.getDataString()); // no stored number: the hotline shown
		// no app for the QQ chat link: the number is copied and the page stays
		shadowOf(about.getApplication()).checkActivities(true);
		about.findViewById(R.id.kc_about_server_qq).performClick();
		assertFalse(about.isFinishing());
	}
}
