/*
 * Robolectric tests of the contact details and call-log details screens, covering calling, SMS
 * invites and the hand-mode choice. setUp stores a user id and picks direct calls with no choice
 * dialog. So a call click starts the in-call screen, and the tests read called_num from that
 * intent. Every click first sleeps past a double-click guard, so these tests take real time.
 */
package com.zalrara.base.activity.contacts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.widget.ListView;

import com.fourcall.R;
import com.gl.softphone.IncallActivity;
import com.gl.v100.CallHelper;
import com.gl.v100.CallLogManager;
import com.gl.v100.ContactCache;
import com.gl.v100.CallLogRecord;
import com.gl.v100.PrefUtils;
import com.zalrara.base.activity.calllog.KcCallLogDetailsActivity;
import com.zalrara.base.item.KcContactItem;
import com.zalrara.base.util.SendNoteObserver;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailsTest {
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        PrefUtils.putString(ctx, "PREFS_ID_OF_KC", "1001");
        PrefUtils.putString(ctx, "hand_userdialvalue", "0");
        PrefUtils.putString(ctx, "userDialValue", "1"); // direct call: the in-call screen
    }

    /**
     * The first number becomes the default. headImages gets one null per number so it stays as
     * long as phoneNumbers.
     */
    private static KcContactItem contact(String name, String... numbers) {
        KcContactItem item = new KcContactItem();
        item.name = name;
        item.phoneNumber = numbers[0];
        for (String n : numbers) {
            item.phoneNumbers.add(n);
            item.headImages.add(null);
        }
        return item;
    }

    private static KcContactsDetailsActivity open(KcContactItem item) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), KcContactsDetailsActivity.class)
                .putExtra("contact_type", 2).putExtra("CONTACTDETAILSDATA", item);
        return Robolectric.buildActivity(KcContactsDetailsActivity.class, i).setup().get();
    }

    private static void click(Activity a, int id) throws InterruptedException {
        Thread.sleep(600); // past the double-click guard
        a.findViewById(id).performClick();
    }

    /** Hand mode: 拨打 asks 直拨/回拨; 直拨 calls that number on the in-call screen. */
    private static void handCall(Activity a, String number) throws InterruptedException {
        // Set after the screen is open, so the click reads the setting at the moment it is
        // pressed.
        PrefUtils.putString(a, "hand_userdialvalue", "1");
        click(a, R.id.kc_contact_detail_call);
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[直拨, 回拨]", java.util.Arrays.toString(shadowOf(d).getItems()));
        // Item 0 is the direct call.
        shadowOf(d).clickOnItem(0);
        assertEquals(number, shadowOf(a).getNextStartedActivity().getStringExtra("called_num"));
    }

    @Test
    public void callAndInviteFromContactDetails() throws Exception {
        KcContactsDetailsActivity a = open(contact("alice", "02088880002", "13800000001"));
        // One row per number.
        assertEquals(2, ((ListView) a.findViewById(R.id.kc_contact_detail_listview)).getAdapter().getCount());

        click(a, R.id.kc_contact_detail_call);
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(IncallActivity.class.getName(), call.getComponent().getClassName());
        // With a landline first and a mobile second, the call goes to the mobile. The
        // landline-only test shows the first number is used when there is no mobile.
        assertEquals("13800000001", call.getStringExtra("called_num"));

        click(a, R.id.kc_contact_detail_invite);
        Intent sms = shadowOf(a).getNextStartedActivity();
        // The invite opens an SMS addressed to the mobile number and arms SendNoteObserver so the
        // sent message can be counted.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000001", sms.getDataString());
        assertEquals(1, SendNoteObserver.sendSendNoteNumber);
        handCall(a, "13800000001");
    }

    @Test
    public void landlineOnlyContactGetsNoMobileMessageAndCallsItsFirstNumber() throws Exception {
        KcContactsDetailsActivity a = open(contact("Bob", "02088880002", "02088880003"));
        click(a, R.id.kc_contact_detail_invite);
        // Without a mobile number the invite shows a toast and starts nothing.
        assertEquals("联系人无手机号！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        click(a, R.id.kc_contact_detail_call);
        assertEquals("02088880002", shadowOf(a).getNextStartedActivity().getStringExtra("called_num"));
    }

    @Test
    public void callLogDetailsListRecordsAndCalls() throws Exception {
        // Two records for one number, a minute apart, so the details list shows both.
        for (int i = 0; i < 2; i++) {
            CallLogRecord r = new CallLogRecord();
            r.name = "alice";
            r.phoneNumber = "13800000001";
            r.callTime = System.currentTimeMillis() - i * 60000L;
            CallLogManager.getInstance().addRecord(ctx, r);
        }
        Intent i = new Intent(ctx, KcCallLogDetailsActivity.class).putExtra("contact_type", 3)
                .putExtra("CALLLOGDETAILSDATA", contact("alice", "13800000001"));
        KcCallLogDetailsActivity a = Robolectric.buildActivity(KcCallLogDetailsActivity.class, i).setup().get();
        assertEquals(2, ((ListView) a.findViewById(R.id.kc_calllog_listview)).getAdapter().getCount());

        click(a, R.id.kc_contact_detail_call);
        assertEquals("13800000001", shadowOf(a).getNextStartedActivity().getStringExtra("called_num"));
        // The right nav button opens the contact details screen.
        click(a, R.id.btn_nav_right);
        assertEquals(KcContactsDetailsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        handCall(a, "13800000001");

        // opened from the call log while the cached contacts hold one without a name
        ContactCache.contacts.add(contact(null, "02088880009"));
        ContactCache.contacts.add(contact("alice", "13800000001"));
        try {
            // Here the extra holds the loaded call log instead of a contact item, and no
            // contact_type is given.
            Intent fromLog = new Intent(ctx, KcCallLogDetailsActivity.class).putExtra("CALLLOGDETAILSDATA", CallHelper.loadCallLog("13800000001"));
            KcCallLogDetailsActivity b = Robolectric.buildActivity(KcCallLogDetailsActivity.class, fromLog).setup().get();
            // Both records are still listed despite the unnamed cached entry.
            assertEquals(2, ((ListView) b.findViewById(R.id.kc_calllog_listview)).getAdapter().getCount());
        } finally {
            // The cache is static, so it is emptied even when the asserts fail.
            ContactCache.contacts.clear();
        }
    }
}
