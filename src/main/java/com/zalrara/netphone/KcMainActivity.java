/*
 * Main screen: it hosts four fragments found by layout id, showing one at a time, plus a bottom
 * bar that slides in and out and carries the call buttons. onCreate reads a tab index and four
 * string extras from the intent, builds views and animations, shows the chosen fragment and
 * registers a receiver for three call-button actions. Button, animation and indicator listeners
 * are given this activity and act on it through its public and static members. onResume brings the
 * shown fragment in line with AppState.currentIndicator, and onDestroy unregisters the receiver.
 */
package com.zalrara.netphone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fourcall.R;
import com.gl.v100.AppState;
import com.gl.v100.AreaCodeResolver;
import com.gl.v100.BottomAnimationListener;
import com.gl.v100.CallBackButtonClickListener;
import com.gl.v100.CallButtonClickListener;
import com.gl.v100.CallHelper;
import com.gl.v100.CallLogManager;
import com.gl.v100.CallStateReceiver;
import com.gl.v100.ContactCache;
import com.gl.v100.DialButtonClickListener;
import com.gl.v100.IndicatorListener;
import com.gl.v100.Logger;
import com.zalrara.base.application.KcApplication;
import com.zalrara.base.fragment.FragmentIndicator;
import com.zalrara.base.fragment.KcDialFragment;
import com.zalrara.base.item.KcContactItem;

public class KcMainActivity extends FragmentActivity {
	/**
	 * showBottomBar and hideBottomBar act only when this flag disagrees with the request, so
	 * repeated calls do not restart the animations.
	 */
	public static boolean bottomVisible = true;
	/**
	 * These four are filled from the intent in onCreate, and any absent extra is replaced with "",
	 * so they are non-null once onCreate finishes.
	 */
	public static String extraMsg1 = "";
	public static String extraFirstReg = "";
	public static String extraCheck = "";
	public static String extraFirstBind = "";
	public Fragment[] fragments;
	public Context context;
	public Button callButton;
	private RelativeLayout bottomLayout;
	private Button dialButton;
	private Button callBackButton;
	private LinearLayout bottomCallLayout;
	private Animation showAnimation;
	private Animation hideAnimation;
	public int indicator = 0;
	/**
	 * Built with this activity. It is registered in onCreate and unregistered then nulled in
	 * onDestroy.
	 */
	private BroadcastReceiver receiver = new CallStateReceiver(this);

	// Accessor used by the listener classes
	public static RelativeLayout getBottomLayout(KcMainActivity activity) {
		return activity.bottomLayout;
	}

	// Accessor used by the listener classes
	public static void startCall(KcMainActivity activity, String callType) {
		activity.dial(callType);
	}

	/**
	 * Picks the call target in priority order: the first dial search result beats the typed text;
	 * then a number passing isValidPhoneNumber is called with its looked-up location; then a 7- or
	 * 8-character input gets the area-code toast; anything else gets the "correct mobile number"
	 * toast. Example: "88881234" with no search match and failing validation has length 8, so the
	 * area-code toast appears.
	 */
	private void dial(String callType) {
		String number = KcDialFragment.dialInput.getText().toString();
		if (ContactCache.dialSearchResults.size() > 0) {
			KcContactItem item = ContactCache.dialSearchResults.get(0);
			// The display name falls back to the phone number when the contact name is null or
			// empty.
			CallHelper.callNumber(((item.name == null) || (item.name.equals("")) ? item.phoneNumber : item.name), item.phoneNumber, item.location, this.context, callType);
			return;
		}
		if (CallHelper.isValidPhoneNumber(number)) {
			CallHelper.callNumber("", number, AreaCodeResolver.getLocation(number, false, this.context), this.context, callType);
			return;
		}
		if ((number.length() == 7) || (number.length() == 8)) {
			Toast.makeText(this.context, "固定电话,请添加区号", Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this.context, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
	}

	/**
	 * showFragment indexes this array directly, so slots 0 to 3 must match the index values used
	 * by the indicator and AppState.currentIndicator; an index outside 0 to 3 throws. Each call
	 * builds a new array and attaches a new IndicatorListener.
	 */
	private void initFragments(int index) {
		this.fragments = new Fragment[4];
		this.fragments[0] = getSupportFragmentManager().findFragmentById(R.id.fragment_dial);
		this.fragments[1] = getSupportFragmentManager().findFragmentById(R.id.fragment_contacts_list);
		this.fragments[2] = getSupportFragmentManager().findFragmentById(R.id.fragment_recharge);
		this.fragments[3] = getSupportFragmentManager().findFragmentById(R.id.fragment_myself);
		showFragment(index);
		FragmentIndicator indicatorView = (FragmentIndicator) findViewById(R.id.indicator);
		indicatorView.setIndicator(index);
		indicatorView.setOnIndicateListener(new IndicatorListener(this));
	}

	private void initViews() {
		findViews(this);
		// The bar slides up from 56 dp below its place (56 times the screen density, in pixels)
		// over 100 ms. The hide animation is the reverse.
		this.showAnimation = new TranslateAnimation(0.0F, 0.0F, AppState.density.floatValue() * 56.0F, 0.0F);
		this.showAnimation.setDuration(100L);
		this.hideAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, AppState.density.floatValue() * 56.0F);
		this.hideAnimation.setDuration(100L);
		this.hideAnimation.setAnimationListener(new BottomAnimationListener(this));
		this.callButton.setOnClickListener(new CallButtonClickListener(this));
		this.dialButton.setOnClickListener(new DialButtonClickListener(this));
		this.callBackButton.setOnClickListener(new CallBackButtonClickListener(this));
	}

	public void showBottomBar() {
		// bottomVisible is static, so the flag is shared by every instance and survives
		// recreation of the activity.
		if (!bottomVisible) {
			// Visibility is set before showCallButtons so the animated buttons sit in a visible
			// bar.
			this.bottomLayout.setVisibility(View.VISIBLE);
			bottomVisible = true;
			showCallButtons();
		}
	}

	public void showFragment(int index) {
		// All four fragments are hidden and only the requested one is shown, in a single
		// transaction. commitAllowingStateLoss does not throw when called after the state has been
		// saved, but the change can be lost on restore.
		getSupportFragmentManager().beginTransaction().hide(this.fragments[0]).hide(this.fragments[1]).hide(this.fragments[2]).hide(this.fragments[3]).show(this.fragments[index]).commitAllowingStateLoss();
	}

	/**
	 * Must run after setContentView; before it, findViewById returns null and the listener setup
	 * in initViews fails.
	 */
	public void findViews(Activity activity) {
		this.bottomLayout = ((RelativeLayout) activity.findViewById(R.id.ll_mybottom));
		this.callButton = ((Button) activity.findViewById(R.id.btn_bottom_call));
		this.dialButton = ((Button) activity.findViewById(R.id.btn_bottom_call_dial));
		this.callBackButton = ((Button) activity.findViewById(R.id.btn_bottom_call_back));
		this.bottomCallLayout = ((LinearLayout) activity.findViewById(R.id.ll_bottom_call));
	}

	public void showCallButtons() {
		// When hand dialing is enabled, the two-button layout replaces the single call button;
		// otherwise the reverse. Only the now-visible view is animated.
		if (KcDialFragment.handDialEnabled) {
			this.callButton.setVisibility(View.GONE);
			this.bottomCallLayout.setVisibility(View.VISIBLE);
			this.bottomCallLayout.startAnimation(this.showAnimation);
		} else {
			this.callButton.setVisibility(View.VISIBLE);
			this.bottomCallLayout.setVisibility(View.GONE);
			this.callButton.startAnimation(this.showAnimation);
		}
	}

	public void hideBottomBar() {
		if (bottomVisible) {
			bottomVisible = false;
			// Visibility is not changed here; only the hide animation is started, and its listener
			// is the only one attached.
			this.bottomLayout.startAnimation(this.hideAnimation);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.context = this;
		setContentView(R.layout.kc_activity_main);
		initViews();
		Intent intent = getIntent();
		// A missing extra gives 0, which selects the first fragment.
		this.indicator = intent.getIntExtra("indicator", 0);
		AppState.currentIndicator = this.indicator;
		extraMsg1 = intent.getStringExtra("msg1");
		extraFirstReg = intent.getStringExtra("firstreg");
		extraCheck = intent.getStringExtra("check");
		extraFirstBind = intent.getStringExtra("firstbind");
		// This is logged before the null replacement, so absent extras print as "null".
		Logger.debug("beifen", "msg1 === " + extraMsg1 + "    firstreg====" + extraFirstReg + "      check====" + extraCheck + "     firstbind=== " + extraFirstBind);
		if (extraMsg1 == null) {
			extraMsg1 = "";
		}
		if (extraFirstReg == null) {
			extraFirstReg = "";
		}
		if (extraCheck == null) {
			extraCheck = "";
		}
		if (extraFirstBind == null) {
			extraFirstBind = "";
		}
		// The fragments are declared in the layout, so they can only be looked up after
		// setContentView.
		initFragments(this.indicator);
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_open_call_btn");
		filter.addAction("action_close_call_btn");
		filter.addAction("action_is_double_btn");
		this.context.registerReceiver(this.receiver, filter);
		KcApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// singleTask: the register or bind reply reaches the open screen here; it is built again so
		// that onCreate reads the reply's extras and the current state.
		getIntent().replaceExtras(intent);
		recreate();
	}

	@Override
	protected void onDestroy() {
		if (this.receiver != null) {
			// Nulling the field keeps a second onDestroy pass from unregistering again, which
			// would throw IllegalArgumentException.
			this.context.unregisterReceiver(this.receiver);
			this.receiver = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed: rather than finishing only this activity, it runs
		// CallLogManager.handleBackKey and then exits the whole app through the application
		// object.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			CallLogManager.handleBackKey(this.context);
			KcApplication.getInstance().exitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (AppState.initState == 0) {
			CallHelper.checkState(this);
		}
		Logger.debug("GDK", "indicator=" + this.indicator + "curIndicator=" + AppState.currentIndicator);
		// When the shared indicator differs from the tab this activity last showed, the fragments
		// and indicator are rebuilt for it. The local copy is then synced so the next resume
		// compares against it.
		if (AppState.currentIndicator != this.indicator) {
			initFragments(AppState.currentIndicator);
		}
		this.indicator = AppState.currentIndicator;
		super.onResume();
	}
}
