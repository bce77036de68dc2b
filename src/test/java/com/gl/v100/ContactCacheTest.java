/*
 * Tests how ContactCache loads contacts from a provider registered in setUp, and how it sorts and
 * searches them. The provider's rows and the cache's lists are static. So setUp clears the
 * provider, and the tests read contacts, loadedEntries and dialSearchResults directly.
 */
package com.gl.v100;

import static org.junit.Assert.*;

import android.content.Context;
import android.provider.ContactsContract;

import com.zalrara.base.item.KcContactItem;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.ArrayList;

import standin.ContactsStandInProvider;

@RunWith(RobolectricTestRunner.class)
public class ContactCacheTest {
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsContract.AUTHORITY);
        ContactsStandInProvider.clear();
    }

    private static String keys(ArrayList<KcContactItem> list) {
        StringBuilder sb = new StringBuilder();
        // Every sort key ends with ';', so an empty list gives an empty string.
        for (KcContactItem c : list) sb.append(c.sortKey).append(';');
        return sb.toString();
    }

    @Test
    public void sortsBySortKeyWithHashGroupFirstAndMergesNumbers() {
        ContactsStandInProvider.addContact("zoe", "13900000003");
        ContactsStandInProvider.addContact("Bob", "02088880002");
        ContactsStandInProvider.addContact("123 Shop", "4008001234");
        ContactsStandInProvider.addContact("alice", "138 0000 0001");
        ContactsStandInProvider.addContact("Bob", "13700000002");
        ContactCache.load(ctx, 1);
        // Keys are upper-case. A name starting with a digit gets a '#' prefix and sorts first. The
        // two rows with the same name become one item.
        assertEquals("#123 SHOP;ALICE;BOB;ZOE;", keys(ContactCache.contacts));
        KcContactItem bob = ContactCache.contacts.get(2);
        assertEquals("02088880002", bob.phoneNumber);
        // A merged item keeps its numbers in the order they were added; the first is the default
        // number.
        assertEquals("[02088880002, 13700000002]", bob.phoneNumbers.toString());
        assertEquals("广州", bob.locations.get(0));
        // loadedEntries counts the five provider rows, while the local count is the four merged
        // contacts.
        assertEquals(5, ContactCache.loadedEntries.size());
        assertEquals(4, ContactNumUtils.getLocalCount(ctx));
    }

    @Test
    public void numberSearchMatchesDigitsInsideAnyNumber() {
        ContactsStandInProvider.addContact("Bob", "02088880002");
        ContactsStandInProvider.addContact("Bob", "13700000002");
        ContactsStandInProvider.addContact("alice", "13800000001");
        ContactCache.load(ctx, 1);
        assertEquals("BOB;", keys(ContactCache.searchNumber("7000")));
        // Digits may match anywhere inside any of a contact's numbers, so 000 finds both contacts.
        assertEquals("ALICE;BOB;", keys(ContactCache.searchNumber("000")));
        assertEquals("", keys(ContactCache.searchNumber("999")));
        ContactCache.dialSearch("0001");
        assertEquals("ALICE;", keys(ContactCache.dialSearchResults));
        // Empty input clears the dial search results.
        ContactCache.dialSearch("");
        assertTrue(ContactCache.dialSearchResults.isEmpty());
    }

    @Test
    public void keywordSearchMatchesNameOrPinyinInitials() {
        ArrayList<KcContactItem> all = new ArrayList<KcContactItem>();
        String[] rows = {"张三", "ZHANG 张 SAN 三", "Alice Brown", "ALICE BROWN", "李四", "#李四"};
        for (int i = 0; i < rows.length; i += 2) {
            KcContactItem c = new KcContactItem();
            c.name = rows[i];
            c.sortKey = rows[i + 1];
            all.add(c);
        }
        // apply installs the list without the provider, here with an empty second list.
        ContactCache.apply(all, new ArrayList<String[]>());
        // Latin input matches the initials of the sort key's Latin words (zs, ab), and Chinese
        // input matches the name. ls finds nothing because that sort key has no Latin words.
        assertEquals("张三", ContactCache.searchKeyword("zs").get(0).name);
        assertEquals("张三", ContactCache.searchKeyword("张").get(0).name);
        assertEquals("Alice Brown", ContactCache.searchKeyword("ab").get(0).name);
        assertEquals(1, ContactCache.searchKeyword("李").size());
        assertEquals(0, ContactCache.searchKeyword("ls").size());
    }
}
