/*
 * Keeps a local SQLite store of messages taken from msg_list replies, plus a paged in-memory view
 * of that store. store parses a reply and inserts each message keyed by msg_id, ignoring
 * conflicts. It also saves the highest sort_id and the group_id to preferences, and empties
 * messages and MessageCache.cache whenever at least one new row went in. loadMessages reads one
 * page of PAGE_SIZE rows, newest first, after a given offset, and puts each row not already cached
 * at the front, so the list stays oldest first. delete removes one row from the table, the list
 * and the cache; each method opens the database itself and closes it before returning.
 */
package com.gl.v100;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 消息中心的消息：本地库 kc_richmsg.db 保存 /rnms/msg_list 取回的消息，messages 是已读入（最旧在前）的几页
 */
public class InformationMessages
{
    /**
     * Rows read per page; loadMessages passes it as the SQL LIMIT.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * Shared by every caller: oldest loaded message at index 0, filled by loadMessages, shrunk by
     * delete and emptied by store when new rows arrive.
     */
    public static final ArrayList<Item> messages = new ArrayList<Item>();

    /** 一条消息 */
    public static class Item
    {
        public long rowId;
        public String title, content, time;
    }

    /**
     * Creates the table on first use; msg_id is UNIQUE, so a message id already stored makes
     * store's CONFLICT_IGNORE insert skip the row instead of duplicating it.
     */
    private static SQLiteDatabase open(Context context)
    {
        SQLiteDatabase db = context.openOrCreateDatabase("kc_richmsg.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS richmsg (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT UNIQUE,"
                + " title TEXT, content TEXT, time TEXT)");
        return db;
    }

    /**
     * 从库中读入更早的一页（跳过已读入的 offset 条）插到列表前面；列表有消息发 200，没有发 110。返回新加的条数
     */
    public static int loadMessages(Context context, Handler handler, int offset, int page)
    {
        int added = 0;
        SQLiteDatabase db = open(context);
        try
        {
            // Newest rows come first, with _id breaking ties on equal time; OFFSET skips rows
            // already loaded, e.g. offset 20 with PAGE_SIZE 10 reads the 21st to 30th newest.
            Cursor c = db.rawQuery("SELECT _id, title, content, time FROM richmsg ORDER BY time DESC, _id DESC LIMIT ? OFFSET ?",
                    new String[] { String.valueOf(PAGE_SIZE), String.valueOf(offset) });
            while (c.moveToNext())
            {
                Item item = new Item();
                item.rowId = c.getLong(0);
                item.title = c.getString(1);
                item.content = c.getString(2);
                item.time = c.getString(3);
                // A row is added only when put returns null, meaning MessageCache.cache held
                // nothing for this rowId, so overlapping pages never add a message twice.
                if (MessageCache.cache.put(item.rowId, item) == null)
                {
                    // Each page is older than the ones before it, so prepending in newest-first
                    // order keeps the whole list oldest first: page t20..t11 becomes t11..t20,
                    // then page t10..t1 makes t1..t20.
                    messages.add(0, item);
                    added++;
                }
            }
            c.close();
        }
        finally
        {
            db.close();
        }
        Logger.debug("InformationMessages", "page " + page + " offset " + offset + " added " + added);
        // The handler gets 200 whenever the list holds any message, even if this page added none,
        // and 110 only when the list is empty.
        handler.sendEmptyMessage(messages.size() > 0 ? 200 : 110);
        return added;
    }

    /** 删除一条消息（库和内存） */
    public static boolean delete(Context context, Item item)
    {
        SQLiteDatabase db = open(context);
        try
        {
            // Any count other than exactly one deleted row returns false and leaves the list and
            // cache alone; the finally block still closes the database.
            if (db.delete("richmsg", "_id = ?", new String[] { String.valueOf(item.rowId) }) != 1)
            {
                return false;
            }
        }
        finally
        {
            db.close();
        }
        messages.remove(item);
        MessageCache.cache.remove(item.rowId);
        return true;
    }

    /**
     * 保存 /rnms/msg_list 的回复：reply 中的消息数组（每项 msg_id、title、content、time）；返回新存的条数。
     * 有新消息时清掉已读入的页，下次从库里重新读
     */
    public static int store(Context context, String reply)
    {
        int stored = 0;
        try
        {
            JSONObject json = new JSONObject(reply);
            // Only a result of "0" is stored; any other reply stores nothing and leaves the loaded
            // pages as they are.
            if (!"0".equals(json.optString("result")))
            {
                return 0;
            }
            JSONArray list = null;
            // The message array is the first key, in json.keys() order, whose value is a JSON
            // array; if there is none, list stays null, no rows are inserted, but sort_id is still
            // written back.
            for (Iterator<String> it = json.keys(); it.hasNext() && list == null;)
            {
                list = json.optJSONArray(it.next());
            }
            SQLiteDatabase db = open(context);
            try
            {
                int maxSort = 0;
                try
                {
                    // A stored value that is not a number leaves maxSort at 0.
                    maxSort = Integer.parseInt(PrefUtils.getString(context, "jkey_richmessage_sortid", "0"));
                }
                catch (NumberFormatException e)
                {
                }
                for (int i = 0; list != null && i < list.length(); i++)
                {
                    JSONObject m = list.getJSONObject(i);
                    ContentValues v = new ContentValues();
                    // msg_id falls back to id, then sort_id, then null.
                    v.put("msg_id", m.optString("msg_id", m.optString("id", m.optString("sort_id", null))));
                    v.put("title", m.optString("title"));
                    v.put("content", m.optString("content", m.optString("text")));
                    v.put("time", m.optString("time", m.optString("create_time")));
                    // -1 means the row was ignored as a duplicate msg_id or could not be inserted,
                    // so it is not counted.
                    if (db.insertWithOnConflict("richmsg", null, v, SQLiteDatabase.CONFLICT_IGNORE) != -1)
                    {
                        stored++;
                    }
                    // Updated even for duplicates, so the preference keeps the highest sort_id
                    // seen, e.g. a stored 5 and rows 3 and 7 leave 7.
                    maxSort = Math.max(maxSort, m.optInt("sort_id", 0));
                }
                PrefUtils.putString(context, "jkey_richmessage_sortid", String.valueOf(maxSort));
                if (json.has("group_id"))
                {
                    PrefUtils.putString(context, "jkey_richmessage_groupid", json.optString("group_id"));
                }
            }
            finally
            {
                db.close();
            }
        }
        catch (Exception e)
        {
            // A parse or database error stops the loop here; rows inserted before it stay and
            // still count in stored.
            Logger.log("InformationMessages", "消息保存失败: " + reply);
        }
        // New rows can fall anywhere in time order, so the loaded pages and the cache are dropped
        // together and the next loadMessages, from offset 0, reads the database afresh.
        if (stored > 0)
        {
            messages.clear();
            MessageCache.cache.clear();
        }
        return stored;
    }
}
