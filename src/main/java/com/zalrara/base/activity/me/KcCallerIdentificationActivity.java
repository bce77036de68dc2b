/*
 * Screen with an on/off switch for a service and a second switch for its automatic renewal. The
 * switch states, the end-time row and the hint come from one of two sources. One is a string array
 * passed in the launch intent. The other is a server reply to an "operate" request posted to
 * "/user/show_num". Every button press goes through startAction, which records the pending
 * operation in currentAction, shows a progress dialog and sends the request. The reply arrives as
 * an "action_openservice" broadcast in handleKcBroadcast, which reads currentAction to decide how
 * to apply it. It then either redraws through refreshState or posts a toast message to
 * handleBaseMessage.
 */
package com.zalrara.base.activity.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fourcall.R;
import com.gl.v100.CallerIdOpenDialogListener;
import com.gl.v100.CallHelper;
import com.gl.v100.PrefUtils;
import com.gl.v100.RequestManager;
import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.application.KcApplication;

import java.util.Hashtable;

import org.json.JSONObject;

public class KcCallerIdentificationActivity extends KcBaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Set by startAction before each request and read by handleKcBroadcast when the reply arrives,
	 * so only one operation's reply can be told apart at a time.
	 */
	private char currentAction;// 1 查询 2开通 3取消 4恢复 5停用
	/**
	 * Mirrors the main switch; onClick sends "stop" when true and "open" when false.
	 */
	private boolean isOpen = false;
	/**
	 * Mirrors the renewal switch; onClick sends "cancel" when true and "recover" when false.
	 */
	private boolean isAutoPayOn = false;
	private ImageButton openCloseButton;
	private ImageButton payButton;
	private TextView endTimeText;
	private View payLayoutLine1;
	private View payLayoutLine2;
	private View endTimeLayoutLine1;
	private View endTimeLayoutLine2;
	private RelativeLayout payLayout;
	private RelativeLayout endTimeLayout;
	private TextView payHintText;

	public KcCallerIdentificationActivity() {
	}

	/**
	 * Static accessor that hands out the activity's mContext to code holding only the instance.
	 */
	public static Activity getActivity(KcCallerIdentificationActivity activity) {
		return activity.mContext;
	}

	/**
	 * Must run after setContentView and before initFromIntent or refreshState, which dereference
	 * these fields. Only the two switches get this class as their click listener.
	 */
	private void initViews() {
		this.openCloseButton = ((ImageButton) findViewById(R.id.cid_open_close));
		this.payButton = ((ImageButton) findViewById(R.id.cid_aout_pay));
		this.endTimeText = ((TextView) findViewById(R.id.cid_end_time));
		this.payLayoutLine1 = findViewById(R.id.cid_aout_pay_layout_line1);
		this.payLayoutLine2 = findViewById(R.id.cid_aout_pay_layout_line2);
		this.endTimeLayoutLine1 = findViewById(R.id.cid_end_time_line1);
		this.endTimeLayoutLine2 = findViewById(R.id.cid_end_time_line2);
		this.payLayout = ((RelativeLayout) findViewById(R.id.cid_aout_pay_layout));
		this.endTimeLayout = ((RelativeLayout) findViewById(R.id.cid_end_time_layout));
		this.payHintText = ((TextView) findViewById(R.id.cid_aout_pay_hint));
		this.openCloseButton.setOnClickListener(this);
		this.payButton.setOnClickListener(this);
	}

	/**
	 * First hides every detail row, then redraws from the server's status and flag values. The
	 * enable argument applies only to the renewal switch. Example: status 1 and flag 2 give both
	 * switches drawn open, the end time shown from the stored "ValidityTime", and the hint hidden.
	 */
	private void refreshState(int open_close_state, int renew_state,
			boolean enable) {
		this.payLayoutLine1.setVisibility(View.GONE);
		this.payLayoutLine2.setVisibility(View.GONE);
		this.endTimeLayoutLine1.setVisibility(View.GONE);
		this.endTimeLayoutLine2.setVisibility(View.GONE);
		this.payLayout.setVisibility(View.GONE);
		this.endTimeLayout.setVisibility(View.GONE);
		this.payHintText.setVisibility(View.GONE);

		// 设置开启，停用图片
		switch (open_close_state) {
		// Status 0 with the stored opened flag set means the service was opened before. The
		// details stay visible with the expired text in that case. Without the flag the method
		// returns early, so the renew flag and the enable argument are ignored and isAutoPayOn
		// keeps its old value.
		case 0:
			if (PrefUtils.getBoolean(this.mContext, "IsHadOpenedCallDispaly", false)) {
				this.openCloseButton
						.setBackgroundResource(R.drawable.kc_switch_close);
				setDetailsVisible(true);
				this.payButton
						.setBackgroundResource(R.drawable.kc_switch_close);
				this.endTimeText
						.setText(R.string.display_haveexpire);
				this.isOpen = false;
			} else {
				this.isOpen = false;
				this.openCloseButton.setBackgroundResource(R.drawable.kc_switch_close);
				setDetailsVisible(false);
				payButton.setBackgroundResource(R.drawable.kc_switch_close);
				return;
			}
			break;
		// Status 2 shows the details like an active service but draws the main switch closed, so
		// the next tap sends "open".
		case 2:
			this.isOpen = false;
			this.openCloseButton
					.setBackgroundResource(R.drawable.kc_switch_close);
			setDetailsVisible(true);
			this.payButton.setBackgroundResource(R.drawable.kc_switch_close);
			this.endTimeText.setText(PrefUtils.getString(this.mContext, "ValidityTime"));
			break;
		// A status other than 0, 1 or 2 matches no case, so the details stay hidden from the reset
		// above while the renew flag is still applied.
		case 1:
			this.openCloseButton
					.setBackgroundResource(R.drawable.kc_switch_open);
			this.isOpen = true;
			setDetailsVisible(true);
			this.payHintText.setVisibility(View.GONE);
			this.payButton.setBackgroundResource(R.drawable.kc_switch_open);
			this.endTimeText.setText(PrefUtils.getString(this.mContext, "ValidityTime"));
		}

		// setDetailsVisible(true) has just shown the hint. Flag 1 keeps it visible and flag 2
		// hides it, while any other flag leaves the hint and isAutoPayOn as they were.
		switch (renew_state) {

		case 1:
			this.isAutoPayOn = false;
			this.payButton.setBackgroundResource(R.drawable.kc_switch_close);
			this.payHintText.setVisibility(View.VISIBLE);
			break;

		case 2:
			this.isAutoPayOn = true;
			this.payButton.setBackgroundResource(R.drawable.kc_switch_open);
			this.payHintText.setVisibility(View.GONE);
		}

		setViewEnabled(payButton, enable);

	}

	private void setViewEnabled(ImageView view, boolean enable) {
		view.setEnabled(enable);
	}

	/**
	 * Drops any earlier receiver before registering a new one, so repeated requests never leave
	 * two receivers delivering the same reply. The filter action must match the last argument
	 * passed to RequestManager, which names the broadcast the reply comes back on.
	 */
	private void sendRequest(String action) {
		unregisterKcBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_openservice");
		this.kcBroadcastReceiver = new KcBroadcastReceiver();
		registerReceiver(this.kcBroadcastReceiver, filter);

		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("operate", action);
		RequestManager.getInstance().request(this.mContext, "/user/show_num", "uid", params,
				"action_openservice");
	}

	/**
	 * Toggles every detail row together, including the hint. Callers that need the hint hidden
	 * after showing the rows must hide it again themselves.
	 */
	private void setDetailsVisible(boolean visible) {
		if (!visible) {
			this.payLayoutLine1.setVisibility(View.GONE);
			this.payLayoutLine2.setVisibility(View.GONE);
			this.endTimeLayoutLine1.setVisibility(View.GONE);
			this.endTimeLayoutLine2.setVisibility(View.GONE);
			this.payLayout.setVisibility(View.GONE);
			this.endTimeLayout.setVisibility(View.GONE);
			this.payHintText.setVisibility(View.GONE);
		} else {
			this.payLayoutLine1.setVisibility(View.VISIBLE);
			this.payLayoutLine2.setVisibility(View.VISIBLE);
			this.endTimeLayoutLine1.setVisibility(View.VISIBLE);
			this.endTimeLayoutLine2.setVisibility(View.VISIBLE);
			this.payLayout.setVisibility(View.VISIBLE);
			this.endTimeLayout.setVisibility(View.VISIBLE);
			this.payHintText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The extra holds a bundle whose "cidData" string array carries the main status in [0], the
	 * renew flag in [1] and the end time in [2]. Statuses "1" and "2" read [2], so those arrays
	 * need at least three entries. A missing bundle or array starts a "search" request instead,
	 * and the reply fills the screen later.
	 */
	private void initFromIntent() {
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("cidData");
		if (null != bundle) {
			String[] info = bundle.getStringArray("cidData");
			if (null != info) {
				if ("0".equals(info[0])) {
					this.openCloseButton
							.setBackgroundResource(R.drawable.kc_switch_close);
					this.payLayoutLine1.setVisibility(View.GONE);
					this.payLayoutLine2.setVisibility(View.GONE);
					this.endTimeLayoutLine1.setVisibility(View.GONE);
					this.endTimeLayoutLine2.setVisibility(View.GONE);
					this.payLayout.setVisibility(View.GONE);
					this.endTimeLayout.setVisibility(View.GONE);
					this.payHintText.setVisibility(View.GONE);
					this.isOpen = false;
				} else if ("1".equals(info[0])) {
					this.openCloseButton
							.setBackgroundResource(R.drawable.kc_switch_open);
					this.payLayoutLine1.setVisibility(View.VISIBLE);
					this.payLayoutLine2.setVisibility(View.VISIBLE);
					this.endTimeLayoutLine1.setVisibility(View.VISIBLE);
					this.endTimeLayoutLine2.setVisibility(View.VISIBLE);
					this.payLayout.setVisibility(View.VISIBLE);
					this.endTimeLayout.setVisibility(View.VISIBLE);
					this.payHintText.setVisibility(View.GONE);
					this.endTimeText.setText(info[2]);
					this.isOpen = true;
				} else if ("2".equals(info[0])) {
					this.openCloseButton
							.setBackgroundResource(R.drawable.kc_switch_close);
					this.payLayoutLine1.setVisibility(View.VISIBLE);
					this.payLayoutLine2.setVisibility(View.VISIBLE);
					this.endTimeLayoutLine1.setVisibility(View.VISIBLE);
					this.endTimeLayoutLine2.setVisibility(View.VISIBLE);
					this.payLayout.setVisibility(View.VISIBLE);
					this.endTimeLayout.setVisibility(View.VISIBLE);
					this.payHintText.setVisibility(View.GONE);
					this.endTimeText.setText(info[2]);
					this.payButton.setEnabled(false);
					this.isOpen = false;
				}

				if ("1".equals(info[1])) {
					this.payButton.setBackgroundResource(R.drawable.kc_switch_close);
					this.payHintText.setVisibility(View.VISIBLE);
					this.isAutoPayOn = false;
				} else {
					this.payButton.setBackgroundResource(R.drawable.kc_switch_open);
					this.payHintText.setVisibility(View.GONE);
					this.isAutoPayOn = true;
				}
			} else {
				startAction("search");
				this.payLayoutLine1.setVisibility(View.GONE);
				this.payLayoutLine2.setVisibility(View.GONE);
				this.endTimeLayoutLine1.setVisibility(View.GONE);
				this.endTimeLayoutLine2.setVisibility(View.GONE);
				this.payLayout.setVisibility(View.GONE);
				this.endTimeLayout.setVisibility(View.GONE);
				this.payHintText.setVisibility(View.GONE);
			}
		} else {
			startAction("search");
			this.payLayoutLine1.setVisibility(View.GONE);
			this.payLayoutLine2.setVisibility(View.GONE);
			this.endTimeLayoutLine1.setVisibility(View.GONE);
			this.endTimeLayoutLine2.setVisibility(View.GONE);
			this.payLayout.setVisibility(View.GONE);
			this.endTimeLayout.setVisibility(View.GONE);
			this.payHintText.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps each action word to its currentAction code and progress text. An unrecognized word
	 * leaves currentAction unchanged and the message empty, but the request is still sent with
	 * that word.
	 */
	private void startAction(String action) {
		String message = "";
		if ("search".equals(action)) {
			this.currentAction = 1;
			message = getString(R.string.loading_special_info);
		} else if ("open".equals(action)) {
			this.currentAction = 2;
			message = getString(R.string.call_display_turnningmsg);
		} else if ("cancel".equals(action)) {
			this.currentAction = 3;
			message = getString(R.string.call_display_cancelmsg);
		} else if ("recover".equals(action)) {
			this.currentAction = 4;
			message = getString(R.string.call_display_recovermsg);
		} else if ("stop".equals(action)) {
			this.currentAction = 5;
			message = getString(R.string.turnning_off_msg);
		}

		loadProgressDialog(message, false);
		sendRequest(action);
	}

	/**
	 * What 12 carries a failure text and 13 a success text; both are shown as a short toast from
	 * the bundle's "msg".
	 */
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case 13:
		case 12:
			this.mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
			break;
		}
	}

	/**
	 * The progress dialog is dismissed before parsing, so every early return below still clears
	 * it. A non-zero "result" is handled as an error, and a zero result has "status" and "flag"
	 * parsed and applied according to currentAction.
	 */
	protected void handleKcBroadcast(Context context, Intent intent) {

		super.handleKcBroadcast(context, intent);
		dismissProgressDialog();
		int open_close_state = 0;
		int renew_state = 0;

		boolean enable = true;
		String data = intent.getStringExtra("msg");
		Message msg = this.mBaseHandler.obtainMessage();
		Bundle b = new Bundle();
		try {
			JSONObject jsonObj = new JSONObject(data);
			int result = Integer.parseInt(jsonObj.getString("result"));
			if (0 != result) {
				// Result -99 while the network is down returns without any message.
				if ((-99 == result) && (!CallHelper.isNetworkAvailable(mContext))) {
					return;
				} else if ((2 != this.currentAction) || (-1 != result)) {
					if (1 == this.currentAction) {
						setDetailsVisible(false);
						return;
					} else {
						b.putString("msg", jsonObj.getString("reason"));
						msg.what = 12;
						msg.setData(b);
						this.mBaseHandler.sendMessage(msg);
						return;
					}
				} else {
					showYesNoDialog(getResources().getString(
							R.string.call_display_open_tishi), mContext
							.getResources().getString(
									R.string.call_display_open_tishi_info),
							mContext.getResources().getString(R.string.ok),
							null, new CallerIdOpenDialogListener(this), null, null);
					return;
				}
			} else {
				open_close_state = Integer.parseInt(jsonObj.getString("status"));
				renew_state = Integer.parseInt(jsonObj.getString("flag"));
				// A search reporting status 0 disables the renewal switch. Any other status stores
				// the opened flag and renewal time that refreshState reads for statuses 0 and 2.
				if (this.currentAction == 1) {
					if (0 == open_close_state) {
						enable = false;
					} else {
						PrefUtils.putBoolean(this.mContext, "IsHadOpenedCallDispaly", true);
						PrefUtils.putString(this.mContext, "ValidityTime", jsonObj.getString("renewal_time"));
					}
					refreshState(open_close_state, renew_state, enable);
					return;
				} else if (this.currentAction == 2) {
					PrefUtils.putBoolean(this.mContext, "IsHadOpenedCallDispaly", true);
					PrefUtils.putString(this.mContext, "ValidityTime", jsonObj.getString("renewal_time"));
					refreshState(open_close_state, renew_state, true);
					b.putString("msg", getResources().getString(R.string.call_display_haveopen));
					msg.what = 13;
				} else if (this.currentAction == 3) {
					refreshState(open_close_state, renew_state, true);
					b.putString("msg", getResources().getString(
							R.string.call_renew_haveclose));
					msg.what = 13;
				} else if (this.currentAction == 4) {
					refreshState(open_close_state, renew_state, true);
					b.putString("msg", getResources().getString(R.string.call_renew_haveopen));
					msg.what = 13;
				} else if (this.currentAction == 5) {
					// After a successful stop the renewal switch is disabled until a later reply
					// enables it.
					refreshState(open_close_state, renew_state, false);
					b.putString("msg", getResources().getString(R.string.call_display_haveclose));
					msg.what = 13;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (this.currentAction == 2) {
				b.putString("msg", getResources().getString(R.string.call_display_openfail));
				msg.what = 12;
			} else if (this.currentAction == 3) {
				b.putString("msg", getResources().getString(R.string.call_display_close_renewfail));
				msg.what = 12;
			} else if (this.currentAction == 4) {
				b.putString("msg", getResources().getString(R.string.call_display_recover_renewfail));
				msg.what = 12;
			} else if (this.currentAction == 5) {
				b.putString("msg", getResources().getString(R.string.call_display_closefail));
				msg.what = 12;
			}
		}

		msg.setData(b);
		this.mBaseHandler.sendMessage(msg);

	}

	@Override
	public void onClick(View view) {
		// Double taps are dropped before any network check, so one tap starts at most one request.
		if (!CallHelper.isFastDoubleClick()) {
			switch (view.getId()) {
			case R.id.cid_open_close:
				if (CallHelper.isNetworkAvailable(this.mContext)) {
					if (!this.isOpen) {
						startAction("open");
					} else {
						startAction("stop");
					}
				} else {
					this.mToast.show(getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
				}

				break;
			case R.id.cid_aout_pay:
				
				if (CallHelper.isNetworkAvailable(this.mContext)) {

					if (!this.isAutoPayOn) {
						startAction("recover");
					} else if (this.isAutoPayOn) {
						startAction("cancel");
					}
				} else {
					this.mToast.show(getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
				}
			}
		}
	}

	/**
	 * setContentView must precede initViews, and initTitleNavBar must precede the title text call,
	 * since each step uses views the earlier one creates. The activity is also added to the
	 * application's activity list.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.kc_account_cid_layout);
		initTitleNavBar();
		showLeftNavaBtn(R.drawable.kc_back);
		mTitleTextView.setText(R.string.account_cid_tv_str);
		initViews();
		initFromIntent();
		KcApplication.getInstance().addActivity(this);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onStart() {
		super.onStart();
	}

}
