/*
 * Loads contact items off the main thread, then on the UI thread hands them to ContactCache and
 * signals the list handler. The entries list is filled by the background read and passed to apply
 * along with the result.
 */
package com.gl.v100;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.zalrara.base.fragment.KcContactsListFragment;
import com.zalrara.base.item.KcContactItem;

import java.util.ArrayList;

/**
 * 联系人页打开时: 缓存为空且没有加载在跑就在后台读通讯录, 读完换上缓存, 再给列表发消息 0.
 */
public class ContactsListTask extends AsyncTask<Void, Void, ArrayList<KcContactItem>> {
    private final Context context;
    private final ArrayList<String[]> entries = new ArrayList<String[]>();

    public ContactsListTask(KcContactsListFragment fragment, Object unused) {
        context = fragment.activity.getApplicationContext();
    }

    @Override
    protected ArrayList<KcContactItem> doInBackground(Void... params) {
        // A null result makes onPostExecute skip apply but still send message 0, so the list
        // redraws from whatever the cache holds.
        if (ContactCache.contacts.size() > 0 || ContactCache.loading) return null;
        return ContactCache.read(context, entries);
    }

    @Override
    protected void onPostExecute(ArrayList<KcContactItem> list) {
        if (list != null) ContactCache.apply(list, entries);
        Handler handler = KcContactsListFragment.mainHandler;
        if (handler != null) handler.sendEmptyMessage(0);
    }
}
