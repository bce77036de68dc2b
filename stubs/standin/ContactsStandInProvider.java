// Stand-in for the phone's contacts provider (ContactsContract, authority "com.android.contacts"),
// which Robolectric lacks: an in-memory table for runs and tests only. Register it with
// Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsContract.AUTHORITY).
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;

/**
 * Returns null for every URI, where the phone's contacts provider gives a MIME type for each
 * contacts URI it serves.
 */
public class ContactsStandInProvider extends ContentProvider {
    // {contactId, name, number}; one row per number, several numbers of a name share its id
    private static final ArrayList<String[]> ROWS = new ArrayList<String[]>();
    private static int nextId = 1;
    private static Context context;

    /** Adds a number; a name already present gets it as one more number of the same contact. */
    public static void addContact(String name, String number) {
        synchronized (ROWS) {
            String id = null;
            for (String[] r : ROWS) if (r[1].equals(name)) id = r[0];
            ROWS.add(new String[] { id != null ? id : String.valueOf(nextId++), name, number });
        }
        changed();
    }

    public static void clear() {
        synchronized (ROWS) {
            ROWS.clear();
        }
        changed();
    }

    private static void changed() {
        if (context != null) context.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }

    @Override
    public boolean onCreate() {
        context = getContext();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        boolean contactsTable = uri.getPath() != null && uri.getPath().startsWith("/contacts");
        String[] cols = projection != null ? projection : new String[] { "_id", "contact_id", "display_name", "data1", "sort_key" };
        MatrixCursor c = new MatrixCursor(cols);
        ArrayList<String> seen = new ArrayList<String>();
        synchronized (ROWS) {
            for (int i = 0; i < ROWS.size(); i++) {
                String[] r = ROWS.get(i);
                if (contactsTable && seen.contains(r[0])) continue;
                seen.add(r[0]);
                Object[] v = new Object[cols.length];
                for (int k = 0; k < cols.length; k++) v[k] = value(cols[k], r, i, contactsTable);
                c.addRow(v);
            }
        }
        return c;
    }

    private static Object value(String col, String[] r, int row, boolean contactsTable) {
        if ("_id".equals(col)) return contactsTable ? r[0] : String.valueOf(row + 1);
        if ("contact_id".equals(col)) return r[0];
        if (col.startsWith("display_name")) return r[1];
        if (col.startsWith("sort_key")) return sortKey(r[1]);
        if ("data1".equals(col)) return r[2];
        if ("has_phone_number".equals(col)) return 1;
        return null;
    }

    /** As the phone's provider: each Chinese character follows its pinyin ("张伟" -> "ZHANG 张 WEI 伟"), other text stays. */
    private static String sortKey(String name) {
        HanyuPinyinOutputFormat f = new HanyuPinyinOutputFormat();
        f.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        f.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        f.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char ch : name.toCharArray()) {
            String[] py = null;
            try {
                py = PinyinHelper.toHanyuPinyinStringArray(ch, f);
            } catch (Exception e) {
            }
            if (py != null && py.length > 0) sb.append(' ').append(py[0]).append(' ').append(ch).append(' ');
            else sb.append(ch);
        }
        return sb.toString().trim().replaceAll(" +", " ");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
