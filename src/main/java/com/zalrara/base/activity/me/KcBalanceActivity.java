/*
 * Shows the account balance breakdown and one row per call package. A caller can pass the figures
 * in as a ready bundle. Without one, the screen shows a placeholder, registers for the
 * "action_balance_details" broadcast and asks RequestManager for the wallet. When the reply
 * arrives, handleKcBroadcast turns it into the same bundle shape through parseWallet. Both paths
 * end in show, so the views are filled from one bundle format.
 */
package com.zalrara.base.activity.me;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fourcall.R;
import com.gl.v100.RequestManager;
import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.application.KcApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** 余额详情: the balance_data bundle of the account screen, or its own /user/wallet query without it. */
public class KcBalanceActivity extends KcBaseActivity {
	/**
	 * Filled only by show; packageLayout gets one generated TextView per package, or a single "no
	 * package" line.
	 */
	private TextView totalText, basicText, giftText, validText, callTimeText, infoText;
	private LinearLayout packageLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_balance_layout);
		initTitleNavBar();
		mTitleTextView.setText("余额详情");
		showLeftNavaBtn(R.drawable.kc_back);
		totalText = (TextView) findViewById(R.id.kc_balance_total);
		basicText = (TextView) findViewById(R.id.kc_balance_basic);
		giftText = (TextView) findViewById(R.id.kc_balance_gift);
		validText = (TextView) findViewById(R.id.kc_balance_valid);
		callTimeText = (TextView) findViewById(R.id.kc_balance_calltime);
		infoText = (TextView) findViewById(R.id.kc_balance_info);
		packageLayout = (LinearLayout) findViewById(R.id.kc_balance_packages);
		Bundle data = getIntent().getBundleExtra("balance_data");
		// A non-null "balance" is taken to mean the bundle is complete; an absent or partial
		// bundle falls back to the server query.
		if (data != null && data.getString("balance") != null) {
			show(data);
		} else {
			totalText.setText("查询中...");
			// The receiver is registered before the request is sent, so a reply broadcast that
			// arrives quickly is still caught.
			kcBroadcastReceiver = new KcBroadcastReceiver();
			registerReceiver(kcBroadcastReceiver, new IntentFilter("action_balance_details"));
			RequestManager.getInstance().sendRequest(mContext, "/user/wallet", "uid", null, "action_balance_details");
		}
		KcApplication.getInstance().addActivity(this);
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		// Called before parsing, so it runs on every path below, including the failures.
		unregisterKcBroadcast();
		try {
			JSONObject json = new JSONObject(intent.getStringExtra("msg"));
			// Only result "0" counts as success; any other value clears the placeholder and shows
			// the server's reason text.
			if ("0".equals(json.getString("result"))) {
				show(parseWallet(json));
			} else {
				totalText.setText("");
				mToast.show(json.getString("reason"), Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			// Reached on missing "msg", malformed JSON or any field parseWallet cannot find; the
			// user sees the generic busy message.
			totalText.setText("");
			mToast.show(getString(R.string.servicer_busying), Toast.LENGTH_SHORT);
		}
	}

	/** The wallet reply in the account screen's balance_data form; a missing field throws. */
	public static Bundle parseWallet(JSONObject json) throws Exception {
		Bundle b = new Bundle();
		b.putString("balance", json.getString("balance"));
		b.putString("basicbalance", json.getString("basicbalance"));
		b.putString("giftbalance", json.getString("giftbalance"));
		b.putString("valid_date", json.getString("valid_date"));
		// The reply's "calltime" is stored under "callTime", the key show reads.
		b.putString("callTime", json.getString("calltime"));
		b.putString("balance_info", json.getString("balance_info"));
		// Flat list with four strings per package: name, call time, effective time, expiry time.
		// Two packages give eight entries.
		ArrayList<String> taocan = new ArrayList<String>();
		JSONArray list = json.getJSONArray("packagelist");
		for (int i = 0; i < list.length(); i++) {
			JSONObject p = list.getJSONObject(i);
			taocan.add(p.getString("packagename"));
			taocan.add(p.getString("call_time"));
			taocan.add(p.getString("eff_time"));
			taocan.add(p.getString("exp_time"));
		}
		b.putStringArrayList("taocan", taocan);
		return b;
	}

	private void show(Bundle d) {
		totalText.setText(d.getString("balance") + "元");
		basicText.setText(d.getString("basicbalance") + "元");
		giftText.setText(d.getString("giftbalance") + "元");
		validText.setText(d.getString("valid_date"));
		callTimeText.setText(d.getString("callTime"));
		infoText.setText(d.getString("balance_info"));
		// Cleared first, so calling show again replaces the rows instead of appending to them.
		packageLayout.removeAllViews();
		ArrayList<String> t = d.getStringArrayList("taocan");
		if (t == null || t.isEmpty()) {
			addLine("暂无套餐");
			return;
		}
		// The i + 3 guard drops an incomplete trailing group. With 9 entries, i takes 0 and 4, and
		// the ninth string is ignored.
		for (int i = 0; i + 3 < t.size(); i += 4) {
			addLine(t.get(i) + "  通话时长:" + t.get(i + 1) + "\n生效:" + t.get(i + 2) + "  失效:" + t.get(i + 3));
		}
	}

	private void addLine(String text) {
		TextView v = new TextView(this);
		v.setText(text);
		v.setTextColor(0xFF333333);
		// setPadding takes pixels, not dp.
		v.setPadding(0, 8, 0, 8);
		packageLayout.addView(v);
	}
}
