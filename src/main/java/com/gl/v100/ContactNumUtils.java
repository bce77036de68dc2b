/*
 * Counts rows of the contacts provider's Contacts table by querying only the id column; a null
 * cursor or any exception gives 0, and the cursor is closed whenever one was returned.
 */
package com.gl.v100;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

/** 手机通讯录里的联系人数 (读不到时为 0). */
public class ContactNumUtils {
    public static int getLocalCount(Context context) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[] { ContactsContract.Contacts._ID }, null, null, null);
            return c == null ? 0 : c.getCount();
        } catch (Exception e) {
            return 0;
        } finally {
            if (c != null) c.close();
        }
    }
}
