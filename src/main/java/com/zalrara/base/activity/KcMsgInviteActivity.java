/*
 * Lists the phone's contacts that have mobile numbers and sends an invitation text to the one
 * tapped. Contacts come from a shared cache. A broadcast tells the screen that the cache changed,
 * and refresh then rebuilds both the visible rows and the parallel name/number list that taps
 * index into.
 */
package com.zalrara.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fourcall.R;
import com.gl.v100.AppConfig;
import com.gl.v100.CallHelper;
import com.gl.v100.ContactCache;
import com.gl.v100.PrefUtils;
import com.zalrara.base.util.SendNoteObserver;
import com.zalrara.base.application.KcApplication;
import com.zalrara.base.item.KcContactItem;

import java.util.ArrayList;

/**
 * 短信邀请：列出有手机号的联系人，点一位即用短信发送邀请内容。
 */
public class KcMsgInviteActivity extends KcBaseActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private TextView emptyView;
	/** {姓名, 手机号} */
	private final ArrayList<String[]> people = new ArrayList<String[]>();
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the list follows cache reloads
	 * while the screen exists.
	 */
	private final BroadcastReceiver contactsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_msg_invite);
		initTitleNavBar();
		showLeftNavaBtn(R.drawable.kc_back);
		mTitleTextView.setText("短信邀请");
		listView = (ListView) findViewById(R.id.msg_invite_list);
		emptyView = (TextView) findViewById(R.id.msg_invite_empty);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		registerReceiver(contactsReceiver, new IntentFilter("com.fourcall.refreshlistaction"));
		// Starts a load only if the cache is empty and no load is already running, which avoids a
		// second concurrent load. The reload broadcast then refreshes the list.
		if (ContactCache.contacts.isEmpty() && !ContactCache.loading) {
			ContactCache.load(this, 0);
		}
		// Called right away, so cached contacts show at once, or the loading text shows while the
		// cache fills.
		refresh();
		KcApplication.getInstance().addActivity(this);
	}

	/** 只取手机号（同一联系人的每个手机号一行） */
	private void refresh() {
		// people and rows are rebuilt together, so a list position maps straight to
		// people.get(position).
		people.clear();
		ArrayList<String> rows = new ArrayList<String>();
		for (KcContactItem item : ContactCache.contacts) {
			for (String number : item.phoneNumbers) {
				if (CallHelper.isMobileNumber(number)) {
					// A contact with no name uses the number as the label. Example: a nameless
					// contact with number 13800000000 shows "13800000000    13800000000".
					String name = item.name == null || item.name.length() == 0 ? number : item.name;
					people.add(new String[] { name, number });
					rows.add(name + "    " + number);
				}
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		// The empty view's text tells a load still in progress apart from a finished load with no
		// mobile numbers.
		emptyView.setText(ContactCache.loading ? "正在加载联系人…" : "没有可邀请的手机联系人");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (CallHelper.isFastDoubleClick()) return;
		String url = PrefUtils.getString(mContext, "friend_invite");
		if (url == null || url.length() == 0) {
			String uid = PrefUtils.getString(mContext, "PREFS_ID_OF_KC");
			// The stored friend_invite link is used first. Otherwise the link is built from
			// AppConfig.inviteUrl, with "/a" plus the user id when one is stored. Example: id 123
			// gives inviteUrl + "/a123".
			url = AppConfig.inviteUrl + (uid == null || uid.length() == 0 ? "" : "/a" + uid);
		}
		// Set before sending, for SendNoteObserver to read.
		SendNoteObserver.sendSendNoteNumber = 1;
		CallHelper.sendInviteSms(mContext, url, people.get(position)[1]);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(contactsReceiver);
		super.onDestroy();
	}
}
