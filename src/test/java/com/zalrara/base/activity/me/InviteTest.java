/*
 * Exercises the invite screen. The user-info request fetches the invite count and share content
 * from a server and saves them in preferences. The server is then stopped, and everything after
 * that works from the stored values. The first test checks number highlighting, the reward
 * animation and each share target in the dialog. The second maps stored invite counts to the
 * reward tier shown.
 */
package com.zalrara.base.activity.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Application;
import android.view.View;
import android.view.animation.*;
import android.widget.*;
import com.fourcall.R;
import com.gl.v100.*;
import com.zalrara.base.activity.KcMsgInviteActivity;
import com.zalrara.base.item.KcContactItem;
import com.zalrara.weibo.WeiboShareWebViewActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.util.concurrent.TimeUnit;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {
	static Intent next(android.app.Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static void assertOpens(Class<?> c, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
	}

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs one second of looper time and then sleeps 550 ms of real time; an interrupt during the
	 * sleep is ignored.
	 */
	private static void later() {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		try {
			Thread.sleep(550); // 防连点按真实时间算
		} catch (InterruptedException e) {
		}
	}

	@Test
	public void numbersLightRewardSlidesInAndShareTargetsOpen() throws Exception {
		StandInServer server = StandInServer.start(0, 0);
		PrefUtils.putString(app, AppConfig.KEY_SERVICE_URL, server.baseUrl());
		String uid = server.addAccount("13900004444", "123456", 1);
		server.setInvites(uid, 4);
		PrefUtils.putString(app, "PREFS_ID_OF_KC", uid);
		PrefUtils.putString(app, "PREFS_PASSWORD_OF_KC", "123456");
		CallLogManager.getInstance().requestUserInfo(app); // 登录成功任务存下邀请人数和分享内容
		// Polls for at most 250 rounds until the share content preference is no longer empty. The
		// server is stopped only after that.
		for (int i = 0; i < 250 && PrefUtils.getString(app, "tdcode_share_content").isEmpty(); i++) later();
		server.stop();
		String link = server.baseUrl() + "/invite/reg?from=" + uid;
		KcInviteActivity a = Robolectric.buildActivity(KcInviteActivity.class).setup().get();
		// With 4 invites, number views 1 to 4 are drawn in opaque white (0xffffffff) and number 5
		// is not.
		for (int i = 1; i <= 4; i++) {
			assertEquals(0xffffffff, color(a, i));
		}
		assertNotEquals(0xffffffff, color(a, 5));
		// 第 4 个数字的动画播完，奖励“3”滑入
		Animation anim = a.findViewById(R.id.tv_invite_number4).getAnimation();
		if (anim != null) { // 没画过帧时手动走完动画
			anim.getTransformation(0, new Transformation());
			anim.getTransformation(10000, new Transformation());
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_invite_have_number3).getVisibility());

		a.findViewById(R.id.btn_invite).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		later();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_message).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Intent smsScreen = next(a);
		assertOpens(KcMsgInviteActivity.class, smsScreen);
		ContactCache.contacts.clear();
		ContactCache.contacts.add(contact("张三", "13800138000"));
		ContactCache.contacts.add(contact("李四", "01088886666"));
		// Of the two cached contacts, only the one with the mobile number is listed, not the
		// landline. Tapping that row starts an SMS intent to the number, with a body that ends in
		// the invite link.
		KcMsgInviteActivity m = Robolectric.buildActivity(KcMsgInviteActivity.class, smsScreen).setup().get();
		ListView list = (ListView) m.findViewById(R.id.msg_invite_list);
		assertEquals(1, list.getAdapter().getCount());
		later();
		shadowOf(list).performItemClick(0);
		Intent sms = next(m);
		assertTrue(String.valueOf(sms.getData()).contains("13800138000"));
		assertTrue(sms.getStringExtra("sms_body").endsWith(link));
		ContactCache.contacts.clear();
		later();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_weixin).performClick();
		assertNotNull("没装微信要提示", ShadowToast.getTextOfLatestToast());
		// Installing the WeChat and QQ package names in the shadow package manager lets the
		// WeChat, friends and QQ targets each start an intent whose EXTRA_TEXT contains the link.
		for (String pkg : new String[] { "com.tencent.mm", "com.tencent.mobileqq" }) {
			android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
			info.packageName = pkg;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		for (int id : new int[] { R.id.tv_weixin, R.id.tv_friends, R.id.tv_qq }) {
			later();
			ShadowDialog.getLatestDialog().findViewById(id).performClick();
			assertTrue(next(a).getStringExtra(Intent.EXTRA_TEXT).contains(link));
		}
		later();
		// The tv_fice target opens the web screen titled 二维码邀请, which loads the QR page for this
		// uid.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_fice).performClick();
		Intent qr = next(a);
		assertOpens(WeiboShareWebViewActivity.class, qr);
		WeiboShareWebViewActivity page = Robolectric.buildActivity(WeiboShareWebViewActivity.class, qr).setup().get();
		assertEquals("二维码邀请", ((TextView) page.findViewById(R.id.sys_title_txt)).getText().toString());
		assertEquals(server.baseUrl() + "/invite/qr?uid=" + uid, shadowOf((android.webkit.WebView) page.findViewById(R.id.weibo_webview)).getLastLoadedUrl());
	}

	/**
	 * Looks up tv_invite_number1 to tv_invite_number5 by resource name, since the index is only
	 * known at run time.
	 */
	private int color(KcInviteActivity a, int i) {
		return ((TextView) a.findViewById(app.getResources().getIdentifier("tv_invite_number" + i, "id", app.getPackageName()))).getCurrentTextColor();
	}

	/**
	 * Builds a contact whose single number is set both as phoneNumber and in phoneNumbers.
	 */
	private static KcContactItem contact(String name, String number) {
		KcContactItem c = new KcContactItem();
		c.name = name;
		c.phoneNumber = number;
		c.phoneNumbers.add(number);
		return c;
	}

	@Test
	public void rewardTierFollowsCount() {
		// Each pair is a stored invite count and the tier expected for it: 2 gives 1, 5 gives 3, 9
		// gives 6 and 12 gives 10. Only the matching tier's layout is VISIBLE, and the others are
		// GONE.
		int[][] cases = { { 2, 1 }, { 5, 3 }, { 9, 6 }, { 12, 10 } };
		int[] tiers = { 1, 3, 6, 10 };
		int[] ids = { R.id.ll_invite_have_number1, R.id.ll_invite_have_number3, R.id.ll_invite_have_number6, R.id.ll_invite_have_number10 };
		for (int[] c : cases) {
			PrefUtils.putString(app, "jkey_invite_number", "" + c[0]);
			PrefUtils.putInt(app, "jkey_invite_old_number", c[0]); // 没有新邀请：直接显示奖励
			KcInviteActivity a = Robolectric.buildActivity(KcInviteActivity.class).setup().get();
			for (int t = 0; t < tiers.length; t++) {
				assertEquals(c[0] + "人", tiers[t] == c[1] ? View.VISIBLE : View.GONE, a.findViewById(ids[t]).getVisibility());
			}
		}
	}
}
