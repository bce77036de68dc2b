/*
 * Lists the ways to earn call credit and opens the chosen screen. TITLES and TARGETS pair each
 * entry with its screen by index. The list is built once from the "jkey_freemoney_show"
 * preference, kept in a KcMakeMoenyItemList and saved across re-creation. A click is mapped back
 * to its screen by the title text, not by position.
 */
package com.zalrara.base.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elrivik.freemoney.activity.KcFreeMoneyActivity;
import com.fourcall.R;
import com.gl.v100.CallHelper;
import com.gl.v100.PrefUtils;
import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.activity.KcMsgInviteActivity;
import com.zalrara.base.application.KcApplication;
import com.zalrara.base.item.KcMakeMoenyItemList;

import java.util.ArrayList;

/**
 * 赚话费：列出赚话费的途径（邀请好友、短信邀请，开通时还有免费赚钱），点一项打开对应界面。
 */
public class KcMakeMoneyActivity extends KcBaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Index-aligned with TARGETS; adding an entry means adding to both arrays in the same slot.
	 */
	private static final String[] TITLES = { "邀请好友", "短信邀请", "免费赚钱" };
	private static final Class[] TARGETS = { KcInviteActivity.class, KcMsgInviteActivity.class, KcFreeMoneyActivity.class };
	private KcMakeMoenyItemList itemList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_make_money_layout);
		initTitleNavBar();
		showLeftNavaBtn(R.drawable.kc_back);
		mTitleTextView.setText("赚话费");
		// A rebuilt screen reuses the saved list; the preference is re-read only on a fresh start.
		itemList = savedInstanceState == null ? null : (KcMakeMoenyItemList) savedInstanceState.getParcelable("items");
		if (itemList == null) {
			ArrayList<String> items = new ArrayList<String>();
			// The first two entries are always listed; the third only when the preference equals
			// "yes".
			for (int i = 0; i < TITLES.length; i++) {
				// 免费赚钱只在服务端开通时出现
				if (i < 2 || "yes".equals(PrefUtils.getString(mContext, "jkey_freemoney_show"))) items.add(TITLES[i]);
			}
			itemList = new KcMakeMoenyItemList();
			itemList.setItems(items);
		}
		ListView list = (ListView) findViewById(R.id.make_money_list);
		// ArrayAdapter renders each item through toString.
		list.setAdapter(new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, itemList.getItems()));
		list.setOnItemClickListener(this);
		KcApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("items", itemList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Drops rapid repeat taps so the target screen is not opened twice.
		if (CallHelper.isFastDoubleClick()) return;
		Object title = itemList.getItems().get(position);
		// Matching by title keeps clicks correct whatever entries were left out; a title with no
		// match does nothing.
		for (int i = 0; i < TITLES.length; i++) {
			if (TITLES[i].equals(title)) startActivity(mContext, TARGETS[i]);
		}
	}
}
