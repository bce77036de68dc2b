/*
 * Robolectric tests of the dial tab inside the main activity. setUp resets the CallLogManager
 * singleton and clears the four static ContactCache lists; start() must run before any helper that
 * reads main, dial or root. Helpers click keypad keys, wait past the title-bar click guard in real
 * time, and read the dialed number from the next started activity. The tests cover pad editing,
 * pasting, the call-type dialog and keyboard toggle; searchDial's result order; how the call
 * button picks the typed number or the first match, and hand mode's two buttons; call-log
 * grouping, refresh and clearing; and a system message shown once per msg_id.
 */
package com.zalrara.base.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fourcall.R;
import com.gl.v100.CallLogManager;
import com.gl.v100.CallLogRecord;
import com.gl.v100.ClearCallLogConfirmListener;
import com.gl.v100.ContactCache;
import com.gl.v100.PrefUtils;
import com.zalrara.base.activity.calllog.KcCallLogDetailsActivity;
import com.zalrara.base.item.KcContactItem;
import com.zalrara.base.util.KcCallLogManagement;
import com.zalrara.netphone.KcMainActivity;

import com.zalrara.base.activity.setting.KcCallTypeSetingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.ContactsStandInProvider;

/** 拨号页：键盘输入/删除/长按清空、粘贴、呼叫方式、键盘收放、号码搜索、通话记录、系统消息只弹一次 */
@RunWith(RobolectricTestRunner.class)
public class KcDialFragmentTest {
	private Application app;
	/**
	 * Kept so a test can pause and resume the main activity to make it re-read preferences.
	 */
	private ActivityController<KcMainActivity> mc;
	private KcMainActivity main;
	private KcDialFragment dial;
	private View root;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// 单例里的数据库连接属于上一个测试的应用
		java.lang.reflect.Field f = CallLogManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		// These lists are static and would otherwise carry contacts, logs and results from an
		// earlier test.
		ContactCache.contacts.clear();
		ContactCache.callLogs.clear();
		ContactCache.callLogViewList.clear();
		ContactCache.dialSearchResults.clear();
	}

	private void start() {
		// setup runs create through resume; idling the looper lets posted fragment work finish
		// before the fragment is looked up by id.
		mc = Robolectric.buildActivity(KcMainActivity.class).setup();
		main = mc.get();
		ShadowLooper.idleMainLooper();
		dial = (KcDialFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_dial);
		root = dial.getView();
	}

	/**
	 * The looper is drained once after all the clicks, so posted updates such as search results
	 * apply to the whole sequence.
	 */
	private void press(int... ids) {
		for (int id : ids) root.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** 标题栏按钮有防连点 (500 ms) */
	private void tap(View v) throws InterruptedException {
		// 550 ms sits 50 ms above the guard, and it must be real sleep because the guard measures
		// wall-clock time, not looper time.
		Thread.sleep(550);
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * A long press on delete empties the input first. Each character maps to a key by c - '0', so
	 * '7' picks index 7, DigitSevenButton; any non-digit gives an index outside 0 to 9 and throws.
	 */
	private void type(String digits) {
		int[] keys = {R.id.DigitZeroButton, R.id.DigitOneButton, R.id.DigitTwoButton, R.id.DigitThreeButton, R.id.DigitFourButton,
				R.id.DigitFiveButton, R.id.DigitSixButton, R.id.DigitSevenButton, R.id.DigitEightButton, R.id.DigitNineButton};
		root.findViewById(R.id.DigitDeleteButton).performLongClick();
		for (char c : digits.toCharArray()) press(keys[c - '0']);
	}

	private String called() {
		// Takes the next started intent off the shadow's queue; it throws NullPointerException if
		// nothing was started.
		return shadowOf(main).getNextStartedActivity().getStringExtra("called_num");
	}

	private String input() {
		// dialInput is a static field, so this reads whichever dial fragment set it last.
		return KcDialFragment.dialInput.getText().toString();
	}

	/**
	 * Depth-first search of the view tree for a TextView whose whole text equals the given string.
	 */
	private static boolean hasText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}

	/**
	 * Duration and fee are fixed; only name, number and time differ between records.
	 */
	private static CallLogRecord record(String name, String number, long time) {
		CallLogRecord r = new CallLogRecord();
		r.calledName = name;
		r.calledNumber = number;
		r.localName = "";
		r.callTime = time;
		r.duration = "00:01:05";
		r.fee = "0.62";
		return r;
	}

	/**
	 * The first number becomes phoneNumber and every number, including the first, goes into
	 * phoneNumbers; calling with no numbers throws on numbers[0].
	 */
	private static KcContactItem contact(String name, String... numbers) {
		KcContactItem c = new KcContactItem();
		c.name = name;
		c.phoneNumber = numbers[0];
		for (String n : numbers) c.phoneNumbers.add(n);
		return c;
	}

	/**
	 * Waits at most 100 rounds of 50 ms, about five seconds, draining the looper after each sleep.
	 */
	private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.call());
	}

	@Test
	public void dialPadJob() throws Exception {
		start();
		String hint = main.getString(R.string.title_dial);
		// When the input is empty its text is the title_dial string, so input() returns the hint.
		assertEquals(hint, input());
		press(R.id.DigitOneButton, R.id.DigitThreeButton, R.id.DigitEightButton);
		assertEquals("138", input());
		press(R.id.DigitDeleteButton);
		assertEquals("13", input());
		root.findViewById(R.id.DigitDeleteButton).performLongClick();
		assertEquals(hint, input());
		// A long press on zero types "+" into the emptied input.
		root.findViewById(R.id.DigitZeroButton).performLongClick();
		assertEquals("+", input());

		// 粘贴：剪贴板为空给提示，有号码时放进输入框
		tap(root.findViewById(R.id.btn_title_bar_copy));
		// With an empty clipboard the paste opens loadingDialog with a message, which hasText
		// finds in its decor view.
		assertTrue(dial.loadingDialog.isShowing());
		assertTrue(hasText(dial.loadingDialog.getWindow().getDecorView(), "粘贴内容不能为空！"));
		dial.loadingDialog.dismiss();
		((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("n", "13800138000"));
		tap(root.findViewById(R.id.btn_title_bar_copy));
		assertEquals("13800138000", input());

		// 呼叫方式：改变存储和右上角文字
		tap(root.findViewById(R.id.btn_nav_right));
		Dialog setting = ShadowDialog.getLatestDialog();
		assertTrue(setting.isShowing());
		setting.findViewById(R.id.rb_call_soft_layout).performClick();
		// The soft-call choice writes userDialValue "1" and hand flag "0", sets the label to
		// call_dial and closes the dialog.
		assertEquals("1", PrefUtils.getString(app, "userDialValue", "3"));
		assertEquals("0", PrefUtils.getString(app, "hand_userdialvalue", "0"));
		assertEquals(main.getString(R.string.call_dial), dial.rightNavText.getText().toString());
		assertFalse(setting.isShowing());
		tap(root.findViewById(R.id.btn_nav_right));
		setting.findViewById(R.id.rb_call_hand_layout).performClick();
		// The hand choice writes hand flag "1" and sets the static handDialEnabled; the call-back
		// choice then writes "3" and clears that flag.
		assertEquals("1", PrefUtils.getString(app, "hand_userdialvalue", "0"));
		assertTrue(KcDialFragment.handDialEnabled);
		assertEquals(main.getString(R.string.call_dial_my), dial.rightNavText.getText().toString());
		tap(root.findViewById(R.id.btn_nav_right));
		setting.findViewById(R.id.rb_call_back_layout).performClick();
		assertEquals("3", PrefUtils.getString(app, "userDialValue", "3"));
		assertFalse(KcDialFragment.handDialEnabled);
		assertEquals(main.getString(R.string.call_back), dial.rightNavText.getText().toString());

		// 收起和打开键盘
		tap(root.findViewById(R.id.DigitHideButton));
		assertFalse(KcDialFragment.isKeyboardShown());
		// The read defaults to true, so false proves hiding the keyboard stored its state.
		assertFalse(PrefUtils.getBoolean(app, "jkey_keybord_is_show", true));
		tap(root.findViewById(R.id.iv_keyboard_open_or_close));
		assertTrue(KcDialFragment.isKeyboardShown());
	}

	@Test
	public void searchMatchesContactsAndCallLogPrefixFirst() throws Exception {
		// For "138", the contact whose digits start with 138 comes first, then the one containing
		// 138 after its area code, then the call-log number that ends in 1380. The log entry
		// 13800138000 is the first contact's number without spaces, so it is dropped as a
		// duplicate.
		ContactCache.contacts.add(contact("赵六", "010-13812"));
		ContactCache.contacts.add(contact("李四", "020-88886666", "139 1234 5678"));
		ContactCache.contacts.add(contact("张三", "138 0013 8000"));
		CallLogManager.getInstance().addRecord(app, record("王五", "13700001380", 1000L));
		CallLogManager.getInstance().addRecord(app, record("", "13800138000", 2000L)); // 联系人已有的号码不重复
		KcCallLogManagement.searchDial("138");
		StringBuilder sb = new StringBuilder();
		for (KcContactItem c : ContactCache.dialSearchResults) sb.append(c.name).append(':').append(c.phoneNumber).append(';');
		assertEquals("张三:138 0013 8000;赵六:010-13812;王五:13700001380;", sb.toString());
		// "5678" matches the second number of a two-number contact, and the result's phoneNumber
		// is the matched number, not that contact's first.
		KcCallLogManagement.searchDial("5678");
		assertEquals("139 1234 5678", ContactCache.dialSearchResults.get(0).phoneNumber);
		// An empty query leaves no results.
		KcCallLogManagement.searchDial("");
		assertEquals(0, ContactCache.dialSearchResults.size());

		// 在拨号页键入号码时列出匹配项
		start();
		// Of the seeded data, only the call-log number 13700001380 contains 137, so the list shows
		// one row.
		press(R.id.DigitOneButton, R.id.DigitThreeButton, R.id.DigitSevenButton);
		ListView list = (ListView) root.findViewById(R.id.listview);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		// A long press on delete clears the input, the results and the list's visibility together.
		root.findViewById(R.id.DigitDeleteButton).performLongClick();
		assertEquals(0, ContactCache.dialSearchResults.size());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void callButtonDialsTheDialPadMatchAndHandModeShowsTwoButtons() throws Exception {
		// The provider is registered for this test only and emptied before two contacts are added.
		Robolectric.setupContentProvider(ContactsStandInProvider.class, android.provider.ContactsContract.AUTHORITY);
		ContactsStandInProvider.clear();
		ContactsStandInProvider.addContact("陈晓梅", "13911112222");
		ContactsStandInProvider.addContact("张三", "13800138000");
		PrefUtils.putString(app, "PREFS_ID_OF_KC", "1001");
		PrefUtils.putString(app, "hand_userdialvalue", "0");
		PrefUtils.putString(app, "userDialValue", "1");
		PrefUtils.putString(app, com.gl.v100.AppConfig.KEY_SERVICE_URL, "http://127.0.0.1:9");
		start();
		// 通讯录页搜索 "陈晓" 后回到拨号页：呼叫拨打键入的号码，键入前缀时拨打拨号页的第一个匹配
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.indicator);
		// The wait for two rows ensures the contacts tab has loaded before its keyword filter is
		// set, so the filter applies to the full list.
		tabs.getChildAt(1).performClick();
		waitFor(() -> KcContactsListFragment.adapter != null && KcContactsListFragment.adapter.getCount() == 2);
		KcContactsListFragment.getKeywordInput((KcContactsListFragment) main.fragments[1]).setText("陈晓");
		waitFor(() -> KcContactsListFragment.adapter.getCount() == 1);
		tabs.getChildAt(0).performClick();
		// 18677778888 matches no contact and is dialed as typed; the prefix 1380 matches
		// 13800138000, which is dialed instead.
		type("18677778888");
		main.callButton.performClick();
		assertEquals("18677778888", called());
		type("1380");
		main.callButton.performClick();
		assertEquals("13800138000", called());

		// 设置里选每次手动选择：拨号页显示 直拨 | 回拨，各自拨出
		Robolectric.buildActivity(KcCallTypeSetingActivity.class).setup().get().findViewById(R.id.rb_call_hand).performClick();
		mc.pause().resume();
		type("139");
		assertEquals(View.GONE, main.callButton.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_bottom_call).getVisibility());
		main.findViewById(R.id.btn_bottom_call_dial).performClick();
		// 139 matches 13911112222, so the direct button dials that match.
		assertEquals("13911112222", called());
		main.findViewById(R.id.btn_bottom_call_back).performClick();
		// The call-back button shows a toast rather than starting an activity.
		assertEquals("正在发起回拨，请稍候...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callLogGroupsOpenDetailsAndClear() throws Exception {
		// Two records with the same name and number, at times 1000 and 3000, merge into one row
		// labelled with a count of 2. The unnamed record shows its number, giving two rows in
		// total.
		CallLogManager.getInstance().addRecord(app, record("王五", "13700001380", 1000L));
		CallLogManager.getInstance().addRecord(app, record("王五", "13700001380", 3000L));
		CallLogManager.getInstance().addRecord(app, record("", "02088886666", 2000L));
		start();
		final ListView list = (ListView) root.findViewById(R.id.calllog_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals(View.GONE, root.findViewById(R.id.calllog_null_pro).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("王五 (2)", ((TextView) row.findViewById(R.id.tv_row_name)).getText().toString());
		assertEquals("02088886666", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_row_name)).getText().toString());
		row.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(KcCallLogDetailsActivity.class.getName(), next.getComponent().getClassName());
		// The details intent carries the group as a Serializable under CALLLOGDETAILSDATA.
		assertNotNull(next.getSerializableExtra("CALLLOGDETAILSDATA"));

		// 新的通话记录广播后列表刷新
		CallLogManager.getInstance().addRecord(app, record("赵六", "13900000000", 4000L));
		// A record with a new number adds a third row once the list refreshes.
		waitFor(() -> list.getAdapter().getCount() == 3);

		// The confirm listener is called directly with BUTTON_POSITIVE and a null dialog, so no
		// confirmation dialog is shown; the list is empty at once, without idling the looper.
		new ClearCallLogConfirmListener(dial).onClick(null, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, root.findViewById(R.id.calllog_null_pro).getVisibility());
		// Reloading from storage shows the records were deleted, not just hidden.
		CallLogManager.getInstance().loadCallLog(app);
		assertEquals(0, ContactCache.callLogs.size());
	}

	@Test
	public void systemMessageShowsOnce() throws Exception {
		start();
		String json = "{\"result\":\"0\",\"msg_id\":\"m7\",\"content\":\"新功能上线\",\"msg1\":\"回拨更省钱\","
				+ "\"btn_title\":\"看看\",\"type\":\"none\",\"url\":\"\",\"other\":\"\"}";
		// The message's msg_id "m7" is stored under ReadSysMsgID when the dialog is shown.
		main.sendBroadcast(new Intent("action_sysmsg").putExtra("msg", json));
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("新功能上线", ((TextView) dialog.findViewById(R.id.tv_dlog_title)).getText().toString());
		assertEquals("回拨更省钱", ((TextView) dialog.findViewById(R.id.tv_dlog_content)).getText().toString());
		assertEquals("m7", PrefUtils.getString(app, "ReadSysMsgID"));
		dialog.findViewById(R.id.btn_dlog_obtain).performClick();
		assertFalse(dialog.isShowing());
		// The same JSON is broadcast again, and an unchanged count of shown dialogs proves an
		// already-read msg_id is not shown twice.
		int shown = ShadowDialog.getShownDialogs().size();
		main.sendBroadcast(new Intent("action_sysmsg").putExtra("msg", json));
		ShadowLooper.idleMainLooper();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}
}
