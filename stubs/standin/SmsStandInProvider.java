/*
 * Stand-in for the phone's SMS provider (content://sms), for runs and tests only: an in-memory inbox.
 * Register in tests with Robolectric.setupContentProvider(SmsStandInProvider.class, "sms").
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SmsStandInProvider extends ContentProvider {
	private static final String[] COLUMNS = {"_id", "address", "body", "date", "read", "type"};
	private static final List<Object[]> rows = new ArrayList<Object[]>();
	private static SmsStandInProvider instance;
	private static long nextId = 1;

	@Override
	public boolean onCreate() {
		instance = this;
		return true;
	}

	/** 收到一条短信：写入收件箱并通知 content://sms 的观察者 */
	public static Uri deliver(String address, String body) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		return instance.getContext().getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor c = new MatrixCursor(COLUMNS);
		String path = uri.getPath() == null ? "" : uri.getPath();
		synchronized (rows) {
			for (int i = rows.size() - 1; i >= 0; i--) { // 新的在前
				Object[] r = rows.get(i);
				if (path.matches("/\\d+") && !path.equals("/" + r[0])) continue;
				c.addRow(r);
			}
		}
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues v) {
		long id;
		synchronized (rows) {
			id = nextId++;
			Long date = v.getAsLong("date");
			rows.add(new Object[]{id, v.getAsString("address"), v.getAsString("body"),
					date == null ? System.currentTimeMillis() : date, 0, 1});
		}
		Uri item = Uri.parse("content://sms/inbox/" + id);
		getContext().getContentResolver().notifyChange(item, null);
		return item;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int n;
		synchronized (rows) {
			n = rows.size();
			String last = uri.getLastPathSegment();
			if (last != null && last.matches("\\d+")) {
				for (int i = rows.size() - 1; i >= 0; i--) if (String.valueOf(rows.get(i)[0]).equals(last)) rows.remove(i);
			} else {
				rows.clear();
			}
			n -= rows.size();
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues v, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/sms";
	}
}
