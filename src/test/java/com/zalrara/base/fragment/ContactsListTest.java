/*
 * Robolectric tests of the contacts tab in the main activity. Each test seeds the provider class
 * registered under the ContactsContract authority, opens tab 1 and waits for the contact cache to
 * load. Rows are read through the fragment's static adapter. The first test covers sort order,
 * section letters, filtering by name initials or keypad digits, the add button and row clicks; the
 * second drives the letter bar; the third covers an empty address book.
 */
package com.zalrara.base.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.zalrara.base.fragment.KcContactsListFragment.adapter;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.*;
import android.widget.*;

import com.fourcall.R;
import com.gl.v100.ContactCache;
import com.zalrara.base.activity.contacts.KcContactsDetailsActivity;
import com.zalrara.base.item.KcContactItem;
import com.zalrara.netphone.KcMainActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.ContactsStandInProvider;

@RunWith(RobolectricTestRunner.class)
public class ContactsListTest {
    /**
     * These three fields are set by openContactsTab, which each test must call before using them.
     */
    private KcMainActivity main;
    private KcContactsListFragment frag;
    private ListView list;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsContract.AUTHORITY);
        // The provider data and ContactCache are static and outlive a test, so both are emptied
        // before each one; apply with two empty lists drops cached contacts and numbers.
        ContactsStandInProvider.clear();
        ContactCache.apply(new ArrayList<KcContactItem>(), new ArrayList<String[]>());
    }

    /**
     * Polls for at most five seconds of wall time, draining the main looper and sleeping 20 ms
     * between checks, because loading and filtering finish off the test thread. The condition is
     * checked once more at the end, so a late success still passes.
     */
    static void waitFor(Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!c.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(c.call());
    }

    private void openContactsTab() throws Exception {
        main = Robolectric.buildActivity(KcMainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // Index 1 in fragments matches child 1 of the indicator clicked above.
        frag = (KcContactsListFragment) main.fragments[1];
        list = (ListView) frag.getView().findViewById(R.id.contactlistview);
        // Because && binds tighter than ||, a visible empty view alone ends the wait, which the
        // empty-book test depends on.
        waitFor(() -> !ContactCache.loading && list.getAdapter() != null || frag.getView().findViewById(R.id.empty).getVisibility() == View.VISIBLE);
    }

    private String names() {
        String s = "";
        // Appends "name;" for each adapter row, so three rows give "A;B;C;".
        for (int i = 0; i < adapter.getCount(); i++) s += ((KcContactItem) adapter.getItem(i)).name + ";";
        return s;
    }

    private void touch(View v, int action, float y) {
        // Builds a single event at x 5 with no meta state and dispatches it directly.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, y, 0));
    }

    @Test
    public void listsInSortKeyOrderFiltersAndOpensDetails() throws Exception {
        ContactsStandInProvider.addContact("张伟", "13900000003");
        ContactsStandInProvider.addContact("Oliver", "13800000001");
        ContactsStandInProvider.addContact("李娜", "020-8888-0002");
        openContactsTab();
        // The rows come out in sort-key order, not insertion order, and the section letters read
        // L, O, Z for the three rows.
        assertEquals("李娜;Oliver;张伟;", names());
        String groups = "";
        // A null convertView makes the adapter inflate a fresh row for each position, so each
        // catalog label is read independently.
        for (int i = 0; i < 3; i++) groups += ((TextView) adapter.getView(i, null, list).findViewById(R.id.contact_item_catalog)).getText();
        assertEquals("LOZ", groups);

        // keyword (name or pinyin initials) and clear
        EditText keyword = KcContactsListFragment.getKeywordInput(frag);
        // "zw" matches only one name's pinyin initials, leaving a single row.
        keyword.setText("zw");
        waitFor(() -> adapter.getCount() == 1);
        assertEquals("张伟;", names());
        KcContactsListFragment.getDeleteImage(frag).performClick();
        waitFor(() -> adapter.getCount() == 3);

        // the in-app keypad: tap the box, type 1 3 9, delete back to empty, hide
        touch(keyword, MotionEvent.ACTION_UP, 5);
        View root = frag.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.input_keyboard).getVisibility());
        // Typed digits 1, 3, 9 filter by number, leaving the one contact whose number starts with
        // 139.
        for (int id : new int[] {R.id.DigitOneButton, R.id.DigitThreeButton, R.id.DigitNineButton}) root.findViewById(id).performClick();
        assertEquals("139", keyword.getText().toString());
        waitFor(() -> adapter.getCount() == 1);
        assertEquals("张伟;", names());
        // Three deletes remove the three digits, which empties the box and brings back all three
        // rows.
        for (int i = 0; i < 3; i++) root.findViewById(R.id.DigitDeleteButton).performClick();
        assertEquals("", keyword.getText().toString());
        waitFor(() -> adapter.getCount() == 3);
        root.findViewById(R.id.DigitHideButton).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.input_keyboard).getVisibility());

        // add button -> the system's insert-contact screen
        root.findViewById(R.id.btn_nav_right).performClick();
        assertEquals(Intent.ACTION_INSERT, shadowOf(main).getNextStartedActivity().getAction());

        // a row opens its details with the contact
        ShadowLooper.idleMainLooper();
        // The details intent carries the row's contact as a Parcelable under CONTACTDETAILSDATA.
        list.getChildAt(2).findViewById(R.id.contact_item_row).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(KcContactsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Oliver", ((KcContactItem) details.getParcelableExtra("CONTACTDETAILSDATA")).name);
    }

    @Test
    public void letterBarJumpsToLetterAndShowsHintStrip() throws Exception {
        // Thirty names (Anna 10 to Anna 39) plus one Z name make the list longer than the screen,
        // so a jump has to scroll it.
        for (int i = 10; i < 40; i++) ContactsStandInProvider.addContact("Anna " + i, "138000000" + i);
        ContactsStandInProvider.addContact("Zoe Wang", "13900000003");
        openContactsTab();
        ShadowLooper.idleMainLooper();
        View bar = frag.getView().findViewById(R.id.aazz);
        View z = frag.getView().findViewById(R.id.az27);
        // The y value is the vertical centre of the Z cell measured from its parent's top; DOWN
        // then UP selects that letter.
        touch(bar, MotionEvent.ACTION_DOWN, z.getTop() + z.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, z.getTop() + z.getHeight() / 2f);
        assertEquals("Z", KcContactsListFragment.getCurrentLetter(frag));
        View hint = KcContactsListFragment.getCharHintLayout(frag);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("Z", ((TextView) hint.findViewById(R.id.tv_num4)).getText().toString());
        ShadowLooper.idleMainLooper();
        // The jump scrolls the list to its end, and a first visible position above 0 proves it
        // moved.
        assertEquals(31, list.getLastVisiblePosition());
        assertTrue(list.getFirstVisiblePosition() > 0);
        // 800 ms of looper time lets the hint strip's delayed hide run.
        ShadowLooper.idleMainLooper(800, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, hint.getVisibility());
    }

    @Test
    public void emptyAddressBookShowsEmptyView() throws Exception {
        openContactsTab();
        // With no contacts the list is gone and the empty view is visible.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, frag.getView().findViewById(R.id.empty).getVisibility());
    }
}
