/*
 * Runs a dial-pad screen. Digit buttons send synthetic key events into a non-editable input field,
 * and the field's contents drive the search result list, the call-log list and broadcasts that
 * tell the host to open or close a call button. A Handler built around DialHandlerCallback carries
 * numbered messages that handleMessage acts on: refreshing the call log, showing upgrade and
 * system-message dialogs, ticking a per-second registration countdown and hiding a network tip.
 * Preferences hold the dial mode, keyboard visibility, countdown start time and upgrade-tip
 * counters. Static fields and static accessors expose private state and methods to listener and
 * receiver classes.
 */
package com.zalrara.base.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fourcall.R;
import com.gl.v100.CallLogAdapter;
import com.gl.v100.DialListAdapter;
import com.gl.v100.Logger;
import com.gl.v100.CallLogManager;
import com.gl.v100.CallHelper;
import com.gl.v100.AppConfig;
import com.gl.v100.AppState;
import com.gl.v100.PrefUtils;
import com.gl.v100.ContactCache;
import com.gl.v100.DialCallReceiver;
import com.gl.v100.KeyboardClickAnimListener;
import com.gl.v100.DeleteLongClickListener;
import com.gl.v100.ZeroLongClickListener;
import com.gl.v100.DialListScrollListener;
import com.gl.v100.CallLogScrollListener;
import com.gl.v100.SystemDialogButtonListener;
import com.gl.v100.CallSettingChangeListener;
import com.gl.v100.NewPeopleDialogCancelListener;
import com.gl.v100.ClearCallLogConfirmListener;
import com.gl.v100.ClearCallLogCancelListener;
import com.gl.v100.UserLeadCloseReceiver;
import com.gl.v100.DialInputClickListener;
import com.gl.v100.DialInputTouchListener;
import com.gl.v100.RegSendMoneyReceiver;
import com.gl.v100.NetworkChangeReceiver;
import com.gl.v100.SysMsgReceiver;
import com.gl.v100.ClearInputReceiver;
import com.gl.v100.DialHandlerCallback;
import com.gl.v100.KeyboardShowAnimListener;
import com.gl.v100.KeyboardHideAnimListener;
import com.gl.v100.CallLogLoadTask;
import com.gl.v100.DialInputWatcher;
import com.gl.v100.KeyToneThread;
import com.gl.v100.UpgradeCancelListener;
import com.gl.v100.UpgradeDismissListener;
import com.gl.v100.UpgradeConfirmListener;
import com.gl.v100.DialogBuilder;
import com.zalrara.base.activity.login.KcBindPhoneActivity;
import com.zalrara.base.util.KcCallLogManagement;
import com.zalrara.netphone.KcMainActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KcDialFragment extends KcBaseFragment implements View.OnClickListener {
	/**主菜单输入框**/
	public static EditText dialInput;
	/**输入历史记录**/
	public static CallLogAdapter callLogAdapter;
	public static DialListAdapter dialListAdapter = null;
	/**
	 * Set to "invalid" in onDestroy. Message 1 only opens its dialog while this is "valid".
	 */
	private String lifeState = "valid";
	private ImageView keyboardToggleIcon;
	/**页面跟布局**/
	private View rootView;
	private TextView callLogNullTip;
	private static ImageView titleRightIcon;
	private ListView dialListView;
	private ListView callLogListView;
	/**
	 * Lock shared by initToneGenerator and onDestroy, so that creating and releasing
	 * mToneGenerator cannot overlap.
	 */
	private Object toneLock = new Object();
	/**按键音通知**/
	private ToneGenerator mToneGenerator;
	/**系统音频管理**/
	private AudioManager audioManager;
	/**键盘输入法管理**/
	private InputMethodManager mInputMethodManager;
	private ImageView newPeopleIcon;
	/**
	 * Mirrors the boolean preference under regTimeKey, which records that a registration countdown
	 * has started.
	 */
	private boolean hasRegCountdown = false;
	private Button dialObtainButton;
	private TextView newPeopleText;
	private LinearLayout titleBarDialog, titleBarDialog1, titleBarDialog2;
	private Button copyButton, clearButton;
	private View line1, line2;
	/**领取条状态**/
	private static int dialMode = 0;
	private String regTimeKey = "change_reg_time";
	/**
	 * Broadcast intents with fixed actions, sent to show the call button, hide it, or signal the
	 * double-button state.
	 */
	private Intent openCallBtnIntent, closeCallBtnIntent, doubleBtnIntent;
	/**
	 * Last rendered countdown in mm:ss form, reused when resetInput redraws the left navigation
	 * area.
	 */
	private String countdownText = "";
	/**
	 * True only when the "hand_userdialvalue" preference equals "1". setNetworkTipVisible clears
	 * it when it downgrades the dial mode.
	 */
	public static boolean handDialEnabled = false;
	/**
	 * Remaining countdown seconds. Static, so getCountdownSeconds can read it without an instance.
	 */
	private static long countdownSeconds = 0;
	private static boolean regAwardEnabled = false;
	private TextView networkChangeText;
	private Dialog callSettingDialog;
	private Dialog systemDialog;
	private View navLeftIcon;
	private Resources resources;
	private boolean isNewPeople = false;
	private boolean needRegister = false;
	/**
	 * Tracks the network tip. Message 104 flips it, so the delayed 104 posted when the tip is
	 * shown hides it again.
	 */
	boolean networkTipShown = false;
	/**
	 * Fades from full to half opacity over 3000 ms and keeps the end state. It is only handed out
	 * through getFadeOutAnimation.
	 */
	private AlphaAnimation fadeOutAnimation;
	/**是否是广告模式**/
	public static boolean isAdMode = false;
	/**
	 * Persisted under "jkey_keybord_is_show" and restored in onResume. Defaults to shown.
	 */
	private static boolean keyboardShown = true;
	private LinearLayout titleBar;
	private LinearLayout inputKeyboard;

	private Animation keyboardShowAnim, keyboardHideAnim, keyboardClickAnim;

	/**
	 * True only while code places a number in the input (an intent extra or the clipboard).
	 * Listeners can read it through isProgrammaticInputOf to tell these changes from typing.
	 */
	private boolean isProgrammaticInput = false;
	/**
	 * Number passed in the activity intent. onResume consumes it once and then blanks it.
	 */
	private String callNumber = "";
	private String bindPhoneHint = "";
	private Dialog newPeopleDialog;
	private View newPeopleView;
	private Animation dialogAnimation, scaleAnimation;
	private ProgressDialog progressDialog;

	RadioGroup callSettingGroup;
	private boolean titleBarExpanded = false;
	String msgValidState = "valid";
	private String logTag = "KcDialFragment";
	/**
	 * Message codes posted to handler. Being constants, they can serve as case labels in
	 * handleMessage.
	 */
	private final int upgradeWhat = 6;
	private final int newPeopleWhat = 7;
	private final int pushIdWhat = 8;
	public Handler handler;

	public KcDialFragment() {

	}

	private View dialogView = null;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// handler must exist before initViews, which may post the upgrade message or start the
		// countdown. resources must be set before it too, because updateDialModeText uses it.
		super.onActivityCreated(savedInstanceState);
		rootView = getView();
		resources = getActivity().getResources();
		handler = new Handler(new DialHandlerCallback(this));
		// Read before initViews, so that the first onResume can put this number into the input.
		callNumber = activity.getIntent().getStringExtra("callNumber");
		initViews();
		fadeOutAnimation = new AlphaAnimation(1.0f, 0.5f);
		fadeOutAnimation.setDuration(3000);
		fadeOutAnimation.setFillAfter(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_dial, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Marks the saved state with "HomeExit" so that a restored instance can detect it.
		outState.putBoolean("HomeExit", true);
	}

	@Override
	public void onResume() {
		super.onResume();
		resetInput();
		updateDialModeText();
		// Re-read on every resume, because the call-setting dialog can change this preference
		// while the fragment is paused.
		handDialEnabled = PrefUtils.getString(activity, "hand_userdialvalue", "0").equals("1");
		buildCallSettingDialog();
		if (callNumber != null && !"".equals(callNumber)) {
			isProgrammaticInput = true;
			Logger.debug("kcdebug", "号码:" + callNumber);
			// Writes the number plus an extra "1" and puts the cursor at the end, then deletes one
			// character through handleKeyDown. This makes the normal typing path run with the real
			// number. Example: "12345" becomes "123451" with the cursor at 6, and the delete
			// brings it back to "12345".
			dialInput.setText(callNumber + "1");
			dialInput.setSelection(callNumber.length() + 1);
			handleKeyDown(KeyEvent.KEYCODE_DEL);
			activity.sendBroadcast(openCallBtnIntent);
			setTitleBarDialogs(false);
			titleRightIcon.setImageResource(R.drawable.title_right_down);
			callNumber = "";
		}
		// Cleared on every resume, so later text changes count as user input.
		isProgrammaticInput = false;
		titleBar.setClickable(true);
		/**是否保持键盘占位**/
		keyboardShown = PrefUtils.getBoolean(activity, "jkey_keybord_is_show", true);
		setKeyboardVisible(keyboardShown);
		// A width of zero means the screen size was never measured. The call-setting dialog takes
		// its width from AppState.screenWidth, so it is rebuilt once the size is known.
		if (AppState.screenWidth == 0) {
			Logger.debug("beifen", "重新获取屏幕宽高");
			CallHelper.initScreenSize(getActivity());
			buildCallSettingDialog();
		}
		// Logged-out users see the register button in the banner. Logged-in users without a
		// verified phone see the bind prompt.
		if (!isRegistered()) {//没有注册的例子
			dialObtainButton.setText(R.string.login_register);
			newPeopleText.setText(R.string.msg_bind_btn_str1);
			setNewPeopleVisible(true);
			needRegister = true;
		} else {
			if (!CallHelper.isPhoneVerified(activity)) {
				dialObtainButton.setText(R.string.register_receive);
				if (CallHelper.isEmpty(bindPhoneHint)) {
					bindPhoneHint = "验证手机有惊喜";
				} else {
					newPeopleText.setText(bindPhoneHint);
				}
				setNewPeopleVisible(true);
				needRegister = true;
			}
		}
		// A verified phone always hides the banner, overriding either branch above.
		if (CallHelper.isPhoneVerified(activity)) {
			/**验证过以后当前按钮不显示，不需要注册**/
			setNewPeopleVisible(false);
			needRegister = false;
		}
		// Remaining seconds are the stored start time, in epoch seconds, minus now. When a
		// countdown finishes, message 10 stores the current time, so later results are zero or
		// negative and the left icon stays hidden.
		countdownSeconds = PrefUtils.getLong(activity, "JKey_start_time") - System.currentTimeMillis() / 1000;
		if (countdownSeconds <= 0) {
			navLeftIcon.setVisibility(View.GONE);
		}
		if (inputKeyboard.getVisibility() == View.GONE) {
			keyboardToggleIcon.setVisibility(View.VISIBLE);
		}
	}

	/**重置输入框**/
	private void resetInput() {
		// Clears the text before writing the placeholder, so that text watchers see the field pass
		// through empty.
		dialInput.getText().clear();
		dialInput.setText(R.string.title_dial);
		activity.sendBroadcast(closeCallBtnIntent);
		titleRightIcon.setVisibility(View.VISIBLE);
		setNewPeopleVisible(needRegister);
		// The empty-history tip shows only when no call log entries are cached.
		if (ContactCache.callLogs.size() > 0) {
			callLogNullTip.setVisibility(View.GONE);
		} else {
			callLogNullTip.setVisibility(View.VISIBLE);
		}
		// Redraws the left navigation area: the countdown while seconds remain, otherwise the
		// default state.
		if (countdownSeconds > 0) {
			updateCountdownView(true, countdownText);
		} else {
			updateCountdownView(false, countdownText);
		}
	}

	/**
	 * 初始化键盘的监听
	 */
	private void initInputListener() {
		// The touch listener handles taps on the field, and the soft keyboard is hidden because
		// digits come from the on-screen pad.
		dialInput.setOnTouchListener(new DialInputTouchListener(this));
		mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		mInputMethodManager.hideSoftInputFromWindow(dialInput.getWindowToken(), 0);
	}

	/**
	 * 根据输入情况判断刷新拨号的状态
	 */
	private void refreshDialState() {
		// The left button hides only when the input is a valid number and search results exist. In
		// every other case it shows again, with the add-contact icon and no text.
		if (CallHelper.isValidNumber(getInputText()) && ContactCache.dialSearchResults.size() > 0) {
			leftNavButton.setVisibility(View.GONE);
		} else {
			leftNavButton.setVisibility(View.VISIBLE);
		}
		leftNavText.setVisibility(View.GONE);
		navLeftIcon.setVisibility(View.GONE);
		setLeftNavText("");
		setLeftNavIcon(R.drawable.contact_add_selecter);
		titleRightIcon.setVisibility(View.GONE);
		leftNavButton.setEnabled(true);
		leftNavText.setEnabled(true);
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		// The intents are built first because resetInput, called below, already broadcasts
		// closeCallBtnIntent.
		openCallBtnIntent = new Intent("action_open_call_btn");
		closeCallBtnIntent = new Intent("action_close_call_btn");
		doubleBtnIntent = new Intent("action_is_double_btn");
		// Must run before resetInput, which uses dialInput, titleRightIcon and navLeftIcon, all
		// found here.
		initTitleViews(rootView);
		// TYPE_NULL stops a soft keyboard from opening for the field. All input arrives through
		// synthesized key events.
		dialInput.setInputType(InputType.TYPE_NULL);
		updateDialModeText();
		// These views are looked up before resetInput because setNewPeopleVisible and the
		// empty-history tip use them.
		callLogNullTip = (TextView) rootView.findViewById(R.id.calllog_null_pro);
		newPeopleIcon = (ImageView) rootView.findViewById(R.id.iv_new_people);
		dialObtainButton = (Button) rootView.findViewById(R.id.btn_dial_obtain);
		newPeopleText = (TextView) rootView.findViewById(R.id.tv_new_people);
		line1 = rootView.findViewById(R.id.v_line1);
		line2 = rootView.findViewById(R.id.v_line2);
		resetInput();
		dialInput.setText(R.string.title_dial);
		dialListView = (ListView) rootView.findViewById(R.id.listview);
		callLogListView = (ListView) rootView.findViewById(R.id.calllog_list);
		// Loads call logs in the background. Message 2 then rebuilds the call-log adapter.
		new CallLogLoadTask(this).execute();
		// Number data left in AppState by another screen is consumed once. The pending value is
		// blanked only when a number could be extracted.
		if (!"".equals(AppState.pendingDialData)) {
			String number = CallHelper.extractNumber(activity, AppState.pendingDialData);
			if (number != null) {
				dialInput.setInputType(InputType.TYPE_NULL);
				dialInput.setText(number);
				dialInput.requestFocus();
				AppState.pendingDialData = "";
			}
		}
		inputKeyboard = (LinearLayout) rootView.findViewById(R.id.kc_input_keyboard);
		if (keyboardShowAnim == null) {
			// Slides the keypad up from 518.5 dp below its place to its place in 300 ms. The dp
			// value is scaled to pixels by density, so at density 2 the start offset is 1037 px.
			// The null checks keep existing animations when initViews runs again.
			keyboardShowAnim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 518.5f * AppState.density, Animation.ABSOLUTE, 0.0f);
			keyboardShowAnim.setDuration(300);
		}
		if (keyboardHideAnim == null) {
			keyboardHideAnim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 518.5f * AppState.density);
			keyboardHideAnim.setDuration(300);
		}
		if (keyboardClickAnim == null) {
			// A zero-distance 100 ms animation that only serves as a timing hook for its listener.
			// Message 100 starts it on the keyboard toggle icon.
			keyboardClickAnim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
			keyboardClickAnim.setDuration(100);
		}
		keyboardShowAnim.setAnimationListener(new KeyboardShowAnimListener(this));
		keyboardHideAnim.setAnimationListener(new KeyboardHideAnimListener(this));
		keyboardClickAnim.setAnimationListener(new KeyboardClickAnimListener(this));
		buildCallSettingDialog();
		keyboardToggleIcon = (ImageView) rootView.findViewById(R.id.iv_keyboard_open_or_close);
		titleBar = (LinearLayout) rootView.findViewById(R.id.ll_title_bar);
		titleBar.setOnClickListener(this);
		titleBarDialog = (LinearLayout) rootView.findViewById(R.id.ll_title_bar_dlog);
		titleBarDialog1 = (LinearLayout) rootView.findViewById(R.id.ll_title_bar_dlog_1);
		titleBarDialog2 = (LinearLayout) rootView.findViewById(R.id.ll_title_bar_dlog_2);
		copyButton = (Button) rootView.findViewById(R.id.btn_title_bar_copy);
		clearButton = (Button) rootView.findViewById(R.id.btn_title_bar_clear);
		networkChangeText = (TextView) rootView.findViewById(R.id.tv_network_change);
		copyButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		dialObtainButton.setOnClickListener(this);
		rootView.findViewById(R.id.DigitHideButton).setOnClickListener(this);
		rootView.findViewById(R.id.DigitDeleteButton).setOnClickListener(this);
		rootView.findViewById(R.id.DigitDeleteButton).setOnLongClickListener(new DeleteLongClickListener(this));
		rootView.findViewById(R.id.DigitOneButton).setOnClickListener(this);
		rootView.findViewById(R.id.DigitTwoButton).setOnClickListener(this);
		rootView.findViewById(R.id.DigitThreeButton).setOnClickListener(this);
		rootView.findViewById(R.id.DigitFourButton).setOnClickListener(this);
		rootView.findViewById(R.id.DigitFiveButton).setOnClickListener(this);
		rootView.findViewById(R.id.DigitSixButton).setOnClickListener(this);
		rootView.findViewById(R.id.DigitSevenButton).setOnClickListener(this);
		rootView.findViewById(R.id.DigitEightButton).setOnClickListener(this);
		rootView.findViewById(R.id.DigitNineButton).setOnClickListener(this);
		rootView.findViewById(R.id.DigitZeroButton).setOnClickListener(this);
		rootView.findViewById(R.id.DigitZeroButton).setOnLongClickListener(new ZeroLongClickListener(this));
		rootView.findViewById(R.id.DigitHideButton).setOnClickListener(this);
		rootView.findViewById(R.id.DigitDeleteButton).setOnClickListener(this);
		dialInput.addTextChangedListener(new DialInputWatcher(this));
		dialListAdapter = new DialListAdapter(activity);
		dialListView.setAdapter(dialListAdapter);
		keyboardToggleIcon.setOnClickListener(this);

		bindPhoneHint = PrefUtils.getString(activity, "JKey_BindPhoneNumberHint");
		// dialMode 1 needs a message, a bind hint, first registration "true" and check "false".
		// Because && binds tighter than ||, dialMode 2 needs a message together with either first
		// bind "true", or first registration and check both "true".
		if (!CallHelper.isEmpty(KcMainActivity.extraMsg1) && !CallHelper.isEmpty(bindPhoneHint) && "true".equals(KcMainActivity.extraFirstReg)
				&& "false".equals(KcMainActivity.extraCheck)) {
			dialMode = 1;
		} else if (!CallHelper.isEmpty(KcMainActivity.extraMsg1) && "true".equals(KcMainActivity.extraFirstBind) || !CallHelper.isEmpty(KcMainActivity.extraMsg1)
				&& "true".equals(KcMainActivity.extraFirstReg) && "true".equals(KcMainActivity.extraCheck)) {
			dialMode = 2;
		}
		// Must come before checkNewPeople, since showNewPeopleDialog uses the dialog and view
		// built here. Building it also replaces dialogAnimation with a slide sized to this view.
		newPeopleView = buildNewPeopleDialog(dialMode);
		// A countdown already started in an earlier session resumes from its stored start time.
		hasRegCountdown = PrefUtils.getBoolean(activity, regTimeKey, false);
		if (hasRegCountdown) {
			refreshCountdown();
		}
		// Each receiver registered here is unregistered in onDestroy.
		activity.registerReceiver(sysMsgReceiver, new IntentFilter("action_sysmsg"));
		IntentFilter netChangeFilter = new IntentFilter();
		netChangeFilter.addAction("action_net_change");
		netChangeFilter.addAction("action_no_network");
		activity.registerReceiver(networkReceiver, netChangeFilter);
		activity.registerReceiver(regSendMoneyReceiver, new IntentFilter("com.fourcall.regsendmoeny"));
		activity.registerReceiver(userLeadReceiver, new IntentFilter("jkey_close_user_lead"));
		IntentFilter callFilter = new IntentFilter();
		callFilter.addAction("com.fourcall.dial.call");
		callFilter.addAction("com.fourcall.show.calllog");
		activity.registerReceiver(dialReceiver, callFilter);
		initToneGenerator();
		initInputListener();
		activity.registerReceiver(clearInputReceiver, new IntentFilter("RECEIVER_SET_EDITTECT_NULL"));
		dialListView.setOnScrollListener(new DialListScrollListener(this));
		callLogListView.setOnScrollListener(new CallLogScrollListener(this));
		dialObtainButton = (Button) rootView.findViewById(R.id.btn_dial_obtain);
		newPeopleText = (TextView) rootView.findViewById(R.id.tv_new_people);
		// An upgrade URL longer than five characters and a mode other than "manual" make the
		// upgrade tip a candidate, and then checkNewPeople is skipped here. The tip is posted only
		// if shouldShowUpgradeTip allows another showing today.
		if (PrefUtils.getString(activity, "JKey_UpgradeUrl").length() > 5 && !PrefUtils.getString(activity, "JKey_UpgradeMandatory").equals("manual")) {
			if (shouldShowUpgradeTip())
				this.handler.sendEmptyMessage(upgradeWhat);
		} else {
			checkNewPeople();
		}
		// The registration banner logic repeats the one in onResume, so the banner is right before
		// the first resume as well.
		handDialEnabled = PrefUtils.getString(activity, "hand_userdialvalue", "0").equals("1");
		setKeyboardVisible(keyboardShown);
		if (!isRegistered()) {
			dialObtainButton.setText(R.string.login_register);
			newPeopleText.setText(R.string.msg_bind_btn_str1);
			setNewPeopleVisible(true);
			needRegister = true;
		} else {
			if (!CallHelper.isPhoneVerified(activity)) {
				dialObtainButton.setText(R.string.register_receive);
				if (CallHelper.isEmpty(bindPhoneHint)) {
					bindPhoneHint = "验证手机有惊喜";
				} else {
					newPeopleText.setText(bindPhoneHint);
				}
				setNewPeopleVisible(true);
				needRegister = true;
			}
		}
	}

	/**
	 * The dialog is shown only for dialMode 1 or 2 when first registration or first bind is
	 * "true". Both flags are then set to "false", so later calls do not show it again.
	 */
	private void checkNewPeople() {
		if ((dialMode == 1 || dialMode == 2) && (KcMainActivity.extraFirstReg.equals("true") || KcMainActivity.extraFirstBind.equals("true"))) {
			isNewPeople = true;
			showNewPeopleDialog();
			if (!CallHelper.isEmpty(KcMainActivity.extraFirstBind)) {
				KcMainActivity.extraFirstBind = "false";
			}
			if (!CallHelper.isEmpty(KcMainActivity.extraFirstReg)) {
				KcMainActivity.extraFirstReg = "false";
			}
			// Mode 1 also shows the bind banner with the stored hint.
			if (dialMode == 1) {
				dialObtainButton.setText(R.string.register_receive);
				newPeopleText.setText(bindPhoneHint);
				setNewPeopleVisible(true);
				needRegister = true;
			}
		}

		// With the dialog showing, the system-message request is deferred to
		// playNewPeopleAnimation. Otherwise it is sent now.
		if (!isNewPeople)
			CallLogManager.getInstance().requestSysMsg(activity);
	}

	private void playNewPeopleAnimation() {
		// Combines a scale from 1.2 to 1.0 around the icon's centre with a slide from (129 dp, 160
		// dp) to its place, both lasting 500 ms. dialogAnimation is shared, so this replaces
		// whatever slide a dialog builder last set.
		if (scaleAnimation == null)
			scaleAnimation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		scaleAnimation.setDuration(500);
		dialogAnimation = new TranslateAnimation(Animation.ABSOLUTE, 129.0f * AppState.density, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 160.0f * AppState.density, Animation.ABSOLUTE, 0.0f);
		dialogAnimation.setDuration(500);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(dialogAnimation);
		newPeopleIcon.startAnimation(animationSet);
		// Clears the flag and sends the system-message request that checkNewPeople deferred.
		isNewPeople = false;

		CallLogManager.getInstance().requestSysMsg(activity);
	}

	/**
	 * The icon, button, text and both divider lines always change visibility together.
	 */
	private void setNewPeopleVisible(boolean visible) {
		if (visible) {
			newPeopleIcon.setVisibility(View.VISIBLE);
			dialObtainButton.setVisibility(View.VISIBLE);
			newPeopleText.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
		} else {
			newPeopleIcon.setVisibility(View.GONE);
			dialObtainButton.setVisibility(View.GONE);
			newPeopleText.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		}
	}

	/**
	 * Order of checks: hand mode "1" wins, then dial value "1", then "3". Any other dial value,
	 * such as "2", picks direct dial on Wi-Fi and callback otherwise. The defaults of "0" and "3"
	 * give callback text when neither preference is set.
	 */
	private void updateDialModeText() {
		String userDial = PrefUtils.getString(activity, "hand_userdialvalue", "0");
		String dial = PrefUtils.getString(activity, "userDialValue", "3");
		if ("1".equals(userDial)) {
			setRightNavText(resources.getString(R.string.call_dial_my));
		} else if ("1".equals(dial)) {
			setRightNavText(resources.getString(R.string.call_dial));
		} else if ("3".equals(dial)) {
			setRightNavText(resources.getString(R.string.call_back));
		} else {
			if (CallHelper.isWifiConnected(activity)) {
				setRightNavText(resources.getString(R.string.call_dial));
			} else {
				setRightNavText(resources.getString(R.string.call_back));
			}
		}
	}

	/**
	 * The first run takes the full duration from "RegSurplus" and sets the regTimeKey flag. Later
	 * runs compute it from "JKey_start_time". A parse or read failure gives 0, which hides the
	 * banner.
	 */
	private void refreshCountdown() {
		regAwardEnabled = PrefUtils.getBoolean(activity, "RegAwardSwitch", true);/*默认为true*/
		try {
			hasRegCountdown = PrefUtils.getBoolean(activity, regTimeKey, false);
			if (!hasRegCountdown) {
				countdownSeconds = Long.parseLong(PrefUtils.getString(activity, "RegSurplus", "0"));
				Logger.debug("beifen", "countdown_time1111  ====" + countdownSeconds);
				PrefUtils.putBoolean(activity, regTimeKey, true);
			} else {
				countdownSeconds = PrefUtils.getLong(activity, "JKey_start_time") - System.currentTimeMillis() / 1000;
				Logger.debug("beifen", "countdown_time333333  ====" + countdownSeconds);
			}
		} catch (Exception e) {
			countdownSeconds = 0;
		}
		// A remaining value equal to the full "RegSurplus" means this is the first run, and then
		// "IsSetCallTishi" is set to false. Example: "RegSurplus" "300" starts at 300, and the
		// first tick shows 04:59.
		if (regAwardEnabled && countdownSeconds > 0) {
			if (countdownSeconds == Long.parseLong(PrefUtils.getString(activity, "RegSurplus", "0"))) {
				if (PrefUtils.getBoolean(activity, "IsSetCallTishi", true)) {
					PrefUtils.putBoolean(activity, "IsSetCallTishi", false);
				}
			}
			Logger.debug("beifen", "countdown_time22222 ===" + countdownSeconds);
			scheduleCountdown();
		} else {
			setNewPeopleVisible(false);
		}
	}

	private void scheduleCountdown() {
		// Message 10 is the countdown tick. Each tick posts the next one a second later while
		// seconds remain.
		handler.sendEmptyMessageDelayed(10, 1000);
	}

	public void setSettingDialogShown(boolean show) {
		if (show) {
			// Showing relies on buildCallSettingDialog having run. Dismissing checks for null and
			// only acts if the dialog is visible.
			callSettingDialog.show();
		} else {
			if (callSettingDialog != null && callSettingDialog.isShowing()) {
				callSettingDialog.dismiss();
			}
		}
	}

	private void buildCallSettingDialog() {
		// A new dialog is built on each call. The old instance is only replaced.
		callSettingDialog = new Dialog(activity, R.style.CommonDialogStyle);
		View contentView = View.inflate(activity, R.layout.kc_call_setting, null);
		TextView content = (TextView) contentView.findViewById(R.id.tv_call_setting_content);
		content.setText(Html.fromHtml("<font color='#212121'>智能拨打</font><font color='#fe5a18'> (推荐)</font>"));
		RadioGroup callSettingRadioGroup = (RadioGroup) contentView.findViewById(R.id.rg_call_setting);
		callSettingGroup = callSettingRadioGroup;
		contentView.findViewById(R.id.rb_call_back);
		contentView.findViewById(R.id.rb_call_soft);
		contentView.findViewById(R.id.rb_call_can);
		contentView.findViewById(R.id.rb_call_hand);
		contentView.findViewById(R.id.rb_call_back_layout).setOnClickListener(this);
		contentView.findViewById(R.id.rb_call_soft_layout).setOnClickListener(this);
		contentView.findViewById(R.id.rb_call_can_layout).setOnClickListener(this);
		contentView.findViewById(R.id.rb_call_hand_layout).setOnClickListener(this);
		// Uses the same preference priority as updateDialModeText, except that "2" selects its own
		// button. Any other value leaves the group unchecked.
		String userDial = PrefUtils.getString(activity, "hand_userdialvalue", "0");
		String dial = PrefUtils.getString(activity, "userDialValue", "3");
		if ("1".equals(userDial)) {
			callSettingRadioGroup.check(R.id.rb_call_hand);
		} else if ("1".equals(dial)) {
			callSettingRadioGroup.check(R.id.rb_call_soft);
		} else if ("2".equals(dial)) {
			callSettingRadioGroup.check(R.id.rb_call_can);
		} else if ("3".equals(dial)) {
			callSettingRadioGroup.check(R.id.rb_call_back);
		}
		// The change listener is attached after the initial check, so the check above does not
		// reach it.
		callSettingRadioGroup.setOnCheckedChangeListener(new CallSettingChangeListener(this));
		callSettingDialog.setContentView(contentView);
		callSettingDialog.setCanceledOnTouchOutside(true);
		callSettingDialog.setCancelable(true);
		Window window = callSettingDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog sits at the top, 38 dp down, spans AppState.screenWidth and is 291 dp tall.
		// Example: at density 2 that is 76 px down and 582 px tall.
		window.setGravity(Gravity.TOP);
		lp.x = 0;
		lp.y = (int) (38f * AppState.density);
		lp.width = AppState.screenWidth;
		lp.height = (int) (291f * AppState.density);
		lp.alpha = 1.0f;
		window.setAttributes(lp);
	}

	private void initToneGenerator() {
		if (Settings.System.getInt(activity.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1) {
		}
		// Created at most once and released only in onDestroy under the same lock. If construction
		// throws a RuntimeException the generator stays null and no tone is available.
		synchronized (toneLock) {
			if (mToneGenerator == null) {
				try {
					mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
					getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
				} catch (RuntimeException e) {
					mToneGenerator = null;
				}
			}
		}
	}

	private void playKeyFeedback(int toneType) {
		// Tones play only when the keypad-tone preference is on, and it defaults to off.
		if (!PrefUtils.getBoolean(activity, PrefUtils.KEY_KEYPAD_TONE, false)) {
			return;
		}
		// Tone playback runs on a KeyToneThread, outside the click handler.
		new KeyToneThread(this, toneType).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared search results so a later instance does not start with stale matches.
		ContactCache.dialSearchResults.clear();
		lifeState = "invalid";
		synchronized (toneLock) {
			if (mToneGenerator != null) {
				mToneGenerator.release();
				mToneGenerator = null;
			}
		}
		if (regSendMoneyReceiver != null) {
			activity.unregisterReceiver(regSendMoneyReceiver);
		}
		if (dialReceiver != null) {
			activity.unregisterReceiver(dialReceiver);
		}
		if (clearInputReceiver != null) {
			activity.unregisterReceiver(clearInputReceiver);
		}
		if (sysMsgReceiver != null) {
			activity.unregisterReceiver(sysMsgReceiver);
		}
		if (networkReceiver != null) {
			activity.unregisterReceiver(networkReceiver);
		}
		if (userLeadReceiver != null) {
			activity.unregisterReceiver(userLeadReceiver);
		}
		// Removes any pending tick, so the countdown stops with the fragment.
		handler.removeMessages(10);
	}

	@Override
	public void handleMessage(Message msg) {
		String title;
		switch (msg.what) {
		case 1:
			if ("valid".equals(lifeState)) {
				getActivity().showDialog(0);
			}
			break;

		//更新历史记录ListView
		case 2:
			// Message 2 redraws the call log: it updates the empty tip, copies the cached logs
			// into the view list and installs a new adapter.
			if (ContactCache.callLogs.size() > 0) {
				callLogNullTip.setVisibility(View.GONE);
			} else {
				callLogNullTip.setVisibility(View.VISIBLE);
			}
			KcCallLogManagement.copyStaticCallLogsToViewList();
			callLogAdapter = new CallLogAdapter(activity);
			callLogListView.setAdapter(callLogAdapter);
			Logger.debug(logTag, "KcPhoneCallHistory.callLogs.SIZE ===" + ContactCache.callLogs.size() + "   \nKcPhoneCallHistory.callLogViewList.size====" + ContactCache.callLogViewList.size());
			break;

		case 3:
			// Message 3 closes the progress dialog if one exists.
			if (progressDialog != null)
				progressDialog.dismiss();
			break;

		// 检查更新
		case upgradeWhat:
			// The upgrade dialog takes its body from "JKey_UpgradeInfo". Its confirm, cancel and
			// dismiss listeners receive this fragment.
			showAlertDialog(AppConfig.appName + getResources().getString(R.string.upgrade_check_title),
					PrefUtils.getString(activity, "JKey_UpgradeInfo"), new UpgradeConfirmListener(this, null),
					new UpgradeCancelListener(this, null), new UpgradeDismissListener(this, null));
			break;
		// 提示用户新接收到信息
		case 7:
			Logger.debug(logTag, "is_new_people====" + isNewPeople);
			// System messages are ignored unless msgValidState is "valid".
			if (!"valid".equals(msgValidState)) {
				break;
			}
			String url;
			String messageText;
			String id;
			Bundle data;
			data = msg.getData();
			title = data.getString("title");
			messageText = (String) data.get("context");
			id = (String) data.get("id");
			if (messageText != null && activity != null) {
				// Ids may arrive comma-separated. saveReadSysMsgId writes a single preference, so
				// only the last id stays stored. Example: "4,9" leaves "9".
				if(id.indexOf(",") != -1){
					String[] ids = id.split(",");
					for(int i =0;i<ids.length;i++){
						saveReadSysMsgId(ids[i]);
					}
				}else{
					saveReadSysMsgId(id);
				}
				String btnTitle = msg.getData().getString("redirect_btn_text");
				String redirect_type = msg.getData().getString("redirect_type");
				url = msg.getData().getString("redirect_target");
				String updateUrl = msg.getData().getString("url");
				// redirect_target and url fill each other when one is empty or null, so the dialog
				// gets a link in both slots if either is present.
				if(url == null || "".equals(url)){
					url = updateUrl;
				}
				if(updateUrl == null || "".equals(updateUrl)){
					updateUrl = url;
				}
				showSystemDialog(title, messageText, btnTitle, redirect_type, url, updateUrl);
				// After the dialog is shown, message 8 uploads the stored push message id, but
				// only when logged in.
				handler.sendEmptyMessage(pushIdWhat);
			}
			break;
		// 上传推送id
		case pushIdWhat:
			if (CallHelper.isLoggedIn(activity)) {
				CallLogManager.getInstance().uploadPushMsgId(activity, PrefUtils.getString(activity, "jkey_getpushmsgid"));
			}
			break;
		case 10:
			// Ticks only for a logged-in user with a stored phone number. Otherwise no next tick
			// is posted and the countdown stops.
			if (CallHelper.isLoggedIn(activity)){
				if(PrefUtils.getString(activity,"PREFS_PHONE_NUMBER").length() > 0){
					if (countdownSeconds > 0) {
						// Decrements, then formats zero-padded minutes and seconds. Example: 125
						// becomes 124, which is 2 minutes 4 seconds and shows as "02:04".
						countdownSeconds -= 1;
						long minutes = countdownSeconds / 60;
						long seconds = countdownSeconds % 60;
						String m = minutes < 10 ? "0" + minutes : new StringBuilder(String.valueOf(minutes)).toString();
						String s = seconds < 10 ? "0" + seconds : new StringBuilder(String.valueOf(seconds)).toString();
						countdownText = new StringBuilder(String.valueOf(m)).append(":").append(s).toString();
						updateCountdownView(true, countdownText);
						handler.sendEmptyMessageDelayed(10, 1000);
					} else {
						// On reaching zero it resets "RegSurplus", clears the countdown flag,
						// hides the banner and stores now as the start time, so later resumes
						// compute a non-positive remainder.
						PrefUtils.putString(activity, "RegSurplus", "0");
						hasRegCountdown = false;
						setNewPeopleVisible(false);
						updateCountdownView(false, countdownText);
						PrefUtils.putBoolean(activity, regTimeKey, false);
						handler.removeMessages(10);
						PrefUtils.putLong(activity, "JKey_start_time", System.currentTimeMillis() / 1000);
					}
				}
			}
			break;
		case 100:
			// Message 100 arrives 100 ms after the keypad starts hiding, and plays the timing
			// animation on the toggle icon.
			keyboardToggleIcon.startAnimation(keyboardClickAnim);
			break;

		case 103:
			resetInput();
			break;

		case 104:
			// Message 104 flips the tip. It is posted five seconds after showing, so it hides the
			// tip.
			setNetworkTipVisible(!networkTipShown);
			break;

		default:
			break;
		}
	}

	private void setNetworkTipVisible(boolean visible) {
		if (visible) {/*显示提升*/
			networkTipShown = true;
			titleBarDialog.setVisibility(View.VISIBLE);
			titleBarDialog.setBackgroundResource(R.drawable.network_change_bg);
			titleBarDialog2.setVisibility(View.VISIBLE);
			titleBarDialog1.setVisibility(View.GONE);
			// networkType 0 shows one text. Any other type shows the other text, downgrades direct
			// dial ("1") to callback ("3"), turns off hand mode and relabels the right button as
			// callback.
			if (AppState.networkType == 0) {
				networkChangeText.setText(R.string.call_log_text19);
			} else {
				networkChangeText.setText(R.string.call_log_text16);

				if (PrefUtils.getString(activity, "userDialValue", "3").equals("1")) {
					PrefUtils.putString(activity, "userDialValue", "3");
					PrefUtils.putString(activity, "hand_userdialvalue", "0");
				}
				rightNavText.setText(R.string.call_back);
				handDialEnabled = false;
				// doubleBtnIntent is broadcast only while KcMainActivity.bottomVisible is true.
				if (KcMainActivity.bottomVisible)
					activity.sendBroadcast(doubleBtnIntent);
			}
			/* 五秒后再进行隐藏 */
			handler.sendEmptyMessageDelayed(104, 5000);
		} else {
			// Hiding also restores the normal title panel background that showing replaced.
			networkTipShown = false;
			titleBarDialog.setVisibility(View.GONE);
			titleBarDialog2.setVisibility(View.GONE);
			titleBarDialog1.setVisibility(View.GONE);
			titleBarDialog.setBackgroundResource(R.drawable.title_bar_diog_bg);
		}
	}

	/**
	 * Expands or collapses the copy/clear panel under the title and keeps titleBarExpanded in step
	 * with it.
	 */
	private void setTitleBarDialogs(boolean expanded) {
		if (expanded) {
			titleBarExpanded = true;
			titleBarDialog.setVisibility(View.VISIBLE);
			titleRightIcon.setVisibility(View.VISIBLE);
			titleBarDialog1.setVisibility(View.VISIBLE);
			copyButton.setVisibility(View.VISIBLE);
			clearButton.setVisibility(View.VISIBLE);
		} else {
			titleBarExpanded = false;
			titleBarDialog.setVisibility(View.GONE);
			titleRightIcon.setVisibility(View.GONE);
			titleBarDialog1.setVisibility(View.GONE);
			copyButton.setVisibility(View.GONE);
			clearButton.setVisibility(View.GONE);
		}
	}

	private void updateCountdownView(boolean showCountdown, String countdownText) {
		// In normal mode, the countdown disables the left navigation views so they cannot be
		// tapped while it runs. In ad mode the left area always returns to the add-contact button,
		// whatever showCountdown says.
		if (!isAdMode) {
			if (showCountdown) {
				setLeftNavText(countdownText);
				leftNavButton.setVisibility(View.VISIBLE);
				leftNavText.setVisibility(View.VISIBLE);
				navLeftIcon.setVisibility(View.VISIBLE);
				leftNavText.setCompoundDrawables(null, null, null, null);
				leftNavButton.setEnabled(false);
				leftNavText.setEnabled(false);
				navLeftIcon.setEnabled(false);
			} else {
				leftNavButton.setVisibility(View.GONE);
				leftNavText.setVisibility(View.GONE);
				navLeftIcon.setVisibility(View.GONE);
				leftNavButton.setEnabled(true);
				leftNavText.setEnabled(true);
			}
		} else {
			leftNavText.setVisibility(View.GONE);
			navLeftIcon.setVisibility(View.GONE);

			setLeftNavText("");
			setLeftNavIcon(R.drawable.contact_add_selecter);
			titleRightIcon.setVisibility(View.GONE);
			leftNavButton.setEnabled(true);
			leftNavText.setEnabled(true);
		}
	}

	public void saveReadSysMsgId(String msgId) {
		// Holds one id only. Each call overwrites the previous one.
		PrefUtils.putString(activity, "ReadSysMsgID", msgId);
	}

	public boolean isSysMsgRead(String msgId) {
		// True only when msgId equals the single most recently saved id.
		return PrefUtils.getString(activity, "ReadSysMsgID").equals(msgId);
	}

	@Override
	public void onStop() {
		Logger.debug("beifen", "stop");
		// Adapters are refreshed only when their lists have entries.
		if (ContactCache.callLogViewList.size() > 0) {
			callLogAdapter.notifyDataSetChanged();
		}
		if (ContactCache.dialSearchResults.size() > 0) {
			dialListAdapter.notifyDataSetChanged();
		}
		super.onStop();
	}

	@Override
	public void finishActivity() {
		// Passes the current input to CallHelper.addToContacts. getInputText returns "" while the
		// placeholder is shown.
		CallHelper.addToContacts(activity, getInputText());
	}

	@Override
	protected void initTitleViews(View view) {
		// initViews passes rootView, so the lookups through rootView and through view search the
		// same tree.
		titleRightIcon = (ImageView) rootView.findViewById(R.id.iv_title_right_icon);
		navLeftIcon = rootView.findViewById(R.id.btn_nav_left_tv_icon);
		dialInput = (EditText) view.findViewById(R.id.sys_title_txt);
		leftNavButton = (LinearLayout) view.findViewById(R.id.btn_nav_left);
		leftNavText = (TextView) view.findViewById(R.id.btn_nav_left_tv);
		rightNavButton = (LinearLayout) view.findViewById(R.id.btn_nav_right);
		rightNavText = (TextView) view.findViewById(R.id.btn_nav_right_tv);
		titleLineLeft = (ImageView) view.findViewById(R.id.title_line_left);
		titleLineRight = (ImageView) view.findViewById(R.id.title_line_right);
		smallTitleLayout = (RelativeLayout) view.findViewById(R.id.small_title);
		// Taps on the input field go to DialInputClickListener.
		dialInput.setOnClickListener(new DialInputClickListener(this));
	}

	@Override
	public void onReady() {
		super.onReady();
		// Records an analytics event, opens the call-setting dialog and collapses the copy/clear
		// panel if it is open.
		MobclickAgent.onEvent(activity, "Rec_DialSet");
		setSettingDialogShown(true);
		if (titleBarExpanded) {
			setTitleBarDialogs(!titleBarExpanded);
			titleRightIcon.setImageResource(R.drawable.title_right_down);
		}
	}

	private String getInputText() {
		// Has side effects. The placeholder clears the field and gives "". Any other text hides
		// the empty-history tip and the search list, and is returned trimmed.
		String content = dialInput.getText().toString();
		if (content.equals(resources.getString(R.string.title_dial))) {
			dialInput.setText("");
			content = "";
		} else {
			callLogNullTip.setVisibility(View.GONE);
			dialListView.setVisibility(View.GONE);
			content = content.trim();
		}
		return content;
	}

	private void setKeyboardVisible(boolean show) {
		if (show) {
			String content = dialInput.getText().toString();
			// && binds tighter than ||. The call button opens for a valid number that is not the
			// placeholder, or for any text that is exactly 7 or 8 characters long.
			if (!content.equals(resources.getString(R.string.title_dial)) && CallHelper.isValidNumber(content)
					|| content.length() == 7 || content.length() == 8) {
				activity.sendBroadcast(openCallBtnIntent);
			}
			keyboardShown = true;
			// Showing the keypad hides the toggle icon. Hiding it posts message 100, which
			// animates the icon after 100 ms.
			keyboardToggleIcon.clearAnimation();
			keyboardToggleIcon.setVisibility(View.GONE);
			inputKeyboard.startAnimation(keyboardShowAnim);
			// The choice is persisted so onResume restores the same keypad state.
			PrefUtils.putBoolean(activity, "jkey_keybord_is_show", keyboardShown);
		} else {
			activity.sendBroadcast(closeCallBtnIntent);
			keyboardShown = false;
			PrefUtils.putBoolean(activity, "jkey_keybord_is_show", keyboardShown);
			inputKeyboard.startAnimation(keyboardHideAnim);
			handler.sendEmptyMessageDelayed(100, 100);

		}

	}

	public void showSystemDialog(final String content, final String msg1, final String btnTitle, final String type, final String url, final String other) {
		// A new dialog is built only when none exists or the current one is not showing, so a
		// second message does not stack a dialog. Build errors are printed and the dialog is
		// skipped.
		if (systemDialog == null || !systemDialog.isShowing()) {
			try {
				dialogView = buildSystemDialog(content, msg1, type, btnTitle, url, other);
				// buildSystemDialog has just replaced dialogAnimation with a slide sized to this
				// view, so the view enters from above its own height.
				dialogView.startAnimation(dialogAnimation);
				systemDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void handleKeyDown(int code) {
		// The placeholder is removed first, so the key edits an empty field rather than appending
		// to the prompt text.
		if (dialInput.getText().toString().contains(resources.getString(R.string.title_dial))) {
			dialInput.setText("");
		}
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, code);
		// The synthetic key goes to the EditText, so the widget itself inserts the digit or
		// deletes at the cursor.
		dialInput.onKeyDown(code, event);
		// The title bar stays unclickable while a number is being typed. It becomes clickable
		// again only when the input returns to empty.
		titleBar.setClickable(false);
		refreshDialState();
		// An empty input with no call history resets the field to the placeholder and shows the
		// empty-history tip.
		if (getInputText().length() == 0 && ContactCache.callLogs.size() == 0) {
			callLogNullTip.setVisibility(View.VISIBLE);
			resetInput();
			titleBar.setClickable(true);
		} else {
			callLogNullTip.setVisibility(View.GONE);
		}
		// Deleting the last digit clears the search results and hides the result list. Any other
		// key shows the list again, after getInputText hid it.
		if (code == KeyEvent.KEYCODE_DEL && getInputText().length() <= 0) {
			ContactCache.dialSearchResults.clear();
			dialListAdapter.notifyDataSetChanged();
			dialListView.setVisibility(View.GONE);
			resetInput();
			titleBar.setClickable(true);
		} else {
			dialListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Every click except the title bar collapses an open copy/clear panel and resets the arrow
		// icon.
		isProgrammaticInput = false;
		if (v.getId() != R.id.ll_title_bar) {
			if (titleBarExpanded) {
				/* 重置title状态 */
				setTitleBarDialogs(!titleBarExpanded);
				titleBarExpanded = false;
				titleRightIcon.setImageResource(R.drawable.title_right_down);
			}
		}
		switch (v.getId()) {
		case R.id.DigitOneButton:
			// Each digit opens the call button, types the key and then plays its DTMF tone if
			// tones are enabled.
			activity.sendBroadcast(openCallBtnIntent);
			handleKeyDown(KeyEvent.KEYCODE_1);
			playKeyFeedback(ToneGenerator.TONE_DTMF_1);
			break;
		case R.id.DigitTwoButton:
			activity.sendBroadcast(openCallBtnIntent);
			handleKeyDown(KeyEvent.KEYCODE_2);
			playKeyFeedback(ToneGenerator.TONE_DTMF_2);
			break;
		case R.id.DigitThreeButton:
			activity.sendBroadcast(openCallBtnIntent);
			handleKeyDown(KeyEvent.KEYCODE_3);
			playKeyFeedback(ToneGenerator.TONE_DTMF_3);
			break;
		case R.id.DigitFourButton:
			activity.sendBroadcast(openCallBtnIntent);
			handleKeyDown(KeyEvent.KEYCODE_4);
			playKeyFeedback(ToneGenerator.TONE_DTMF_4);
			break;
		case R.id.DigitFiveButton:
			activity.sendBroadcast(openCallBtnIntent);
			handleKeyDown(KeyEvent.KEYCODE_5);
			playKeyFeedback(ToneGenerator.TONE_DTMF_5);
			break;
		case R.id.DigitSixButton:
			activity.sendBroadcast(openCallBtnIntent);
			handleKeyDown(KeyEvent.KEYCODE_6);
			playKeyFeedback(ToneGenerator.TONE_DTMF_6);
			break;
		case R.id.DigitSevenButton:
			activity.sendBroadcast(openCallBtnIntent);
			handleKeyDown(KeyEvent.KEYCODE_7);
			playKeyFeedback(ToneGenerator.TONE_DTMF_7);
			break;
		case R.id.DigitEightButton:
			activity.sendBroadcast(openCallBtnIntent);
			handleKeyDown(KeyEvent.KEYCODE_8);
			playKeyFeedback(ToneGenerator.TONE_DTMF_8);
			break;
		case R.id.DigitNineButton:
			activity.sendBroadcast(openCallBtnIntent);
			handleKeyDown(KeyEvent.KEYCODE_9);
			playKeyFeedback(ToneGenerator.TONE_DTMF_9);
			break;
		case R.id.DigitZeroButton:
			activity.sendBroadcast(openCallBtnIntent);
			handleKeyDown(KeyEvent.KEYCODE_0);
			playKeyFeedback(ToneGenerator.TONE_DTMF_0);
			break;
		case R.id.DigitDeleteButton:
			handleKeyDown(KeyEvent.KEYCODE_DEL);
			playKeyFeedback(15);
			break;
		case R.id.btn_title_bar_copy:
			// isFastDoubleClick guards the copy, clear, title, obtain and keyboard buttons against
			// repeated taps.
			if (!CallHelper.isFastDoubleClick()) {
				resetInput();
				try {
					String inputNumber = "";
					// Uses the content ClipboardManager above SDK level 11 and the legacy text
					// ClipboardManager otherwise. A null clip leaves the number empty.
					if (AppState.sdkVersion > 11) {
						ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
						if (clipboardManager.getText() != null) {
							inputNumber = clipboardManager.getText().toString().trim();
						}
					} else {
						@SuppressWarnings("deprecation")
						android.text.ClipboardManager cmb = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
						if (cmb.getText() != null)
							inputNumber = cmb.getText().toString().trim();
					}
					// Clipboard text starting with this fixed prefix is logged and dropped, so it
					// is handled like an empty clipboard.
					if (inputNumber.toString().startsWith("intent:#Intent;S.K_1171477665")) {
						Logger.debug("beifen", inputNumber.toString());
						inputNumber = "";
					}
					if (!CallHelper.isEmpty(inputNumber)) {
						// Uses the same append-then-delete trick as onResume, so the pasted number
						// goes through the normal typing path.
						isProgrammaticInput = true;
						dialInput.setText(inputNumber + "1");
						dialInput.setSelection(inputNumber.length() + 1);
						handleKeyDown(KeyEvent.KEYCODE_DEL);
						activity.sendBroadcast(openCallBtnIntent);
						setTitleBarDialogs(false);
						titleRightIcon.setImageResource(R.drawable.title_right_down);
					} else {
						// Empty pasted text and any clipboard exception each show a short message
						// through loadingDialog.
						loadingDialog.showMessage("粘贴内容不能为空！", 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadingDialog.showMessage("粘贴功能不能使用！", 1);
				}

			}
			break;
		case R.id.btn_title_bar_clear:
			if (!CallHelper.isFastDoubleClick()) {
				resetInput();
				MobclickAgent.onEvent(activity, "Rec_EmptyRecord");
				// Asks for confirmation before clearing the call history. Both answers are handled
				// by listeners that receive this fragment.
				DialogBuilder builder = new DialogBuilder(activity);
				builder.setTitle(AppConfig.appName + getResources().getString(R.string.prompt)).setMessage(getResources().getString(R.string.dial_clean_sure))
						.setPositiveButton(getResources().getString(R.string.ok), new ClearCallLogConfirmListener(this))
						.setNegativeButton(getResources().getString(R.string.cancel), new ClearCallLogCancelListener(this)).create().show();
			}
			break;
		/**
		 * 点击title按钮以后响应
		 */
		case R.id.ll_title_bar:
			if (!CallHelper.isFastDoubleClick()) {
				// Toggles the panel and points the arrow down when collapsing and up when
				// expanding.
				if (titleBarExpanded) {
					setTitleBarDialogs(!titleBarExpanded);
					titleRightIcon.setVisibility(View.VISIBLE);
					titleRightIcon.setImageResource(R.drawable.title_right_down);
				} else {
					setTitleBarDialogs(!titleBarExpanded);
					titleRightIcon.setVisibility(View.VISIBLE);
					titleRightIcon.setImageResource(R.drawable.title_right_up);
				}
			}
			break;
		case R.id.btn_dial_obtain:
		case R.id.btn_obtain:
			if (!CallHelper.isFastDoubleClick()) {
				Intent intent = new Intent(activity, KcBindPhoneActivity.class);
				// Logged-in users open the bind flow with a "newRegister" extra, and logged-out
				// users open registration with type "reg". Both paths dismiss the new-people
				// dialog.
				if (CallHelper.isLoggedIn(activity)) {
					MobclickAgent.onEvent(activity, "Rec_BindClick");
					intent.putExtra("newRegister", "newRegister");
				} else {
					MobclickAgent.onEvent(activity, "Rec_RegisterClick");
					intent.putExtra("type", "reg");
				}
				startActivity(intent);
				newPeopleDialog.dismiss();
			}
			break;
		case R.id.iv_keyboard_open_or_close:
			if (!CallHelper.isFastDoubleClick()) {
				setKeyboardVisible(true);
				Logger.debug(logTag, "打开键盘");
				playKeyFeedback(7);
			}
			break;
		/**
		 * 各种呼叫设置
		 */
		case R.id.rb_call_back_layout:
			// Each row forwards its tap to its radio button, so CallSettingChangeListener sees the
			// change.
			callSettingGroup.check(R.id.rb_call_back);
			break;
		case R.id.rb_call_soft_layout:
			callSettingGroup.check(R.id.rb_call_soft);
			break;
		case R.id.rb_call_can_layout:
			callSettingGroup.check(R.id.rb_call_can);
			break;
		case R.id.rb_call_hand_layout:
			callSettingGroup.check(R.id.rb_call_hand);
			break;
		case R.id.DigitHideButton:
			if (!CallHelper.isFastDoubleClick()) {
				setKeyboardVisible(false);
				Logger.debug(logTag, "关闭键盘");
				playKeyFeedback(7);
			}
			break;
		default:
			break;
		}
	}

	public void showNewPeopleDialog() {
		// Shows the dialog only if it is not already visible. The cancel listener is attached each
		// time it is shown.
		if (newPeopleDialog == null || !newPeopleDialog.isShowing()) {
			newPeopleView.startAnimation(dialogAnimation);
			newPeopleDialog.show();
			newPeopleDialog.setOnCancelListener(new NewPeopleDialogCancelListener(this));
		}
	}

	private View buildNewPeopleDialog(int state) {
		// Builds a top-anchored dialog as wide as the screen, whose height is the view's
		// unconstrained measured height.
		newPeopleDialog = new Dialog(activity, R.style.CommonDialogStyle);
		View view = View.inflate(activity, R.layout.new_people_dlog, null);
		TextView tvTxt1 = (TextView) view.findViewById(R.id.tv_text1);
		TextView tvTxt2 = (TextView) view.findViewById(R.id.tv_text2);
		tvTxt1.setText(Html.fromHtml(KcMainActivity.extraMsg1));
		tvTxt2.setText(Html.fromHtml(bindPhoneHint));
		Button btnObtain = (Button) view.findViewById(R.id.btn_obtain);
		LinearLayout llIsShow = (LinearLayout) view.findViewById(R.id.ll_is_show);
		// Only state 1 shows the extra row in the layout.
		if (state == 1) {
			llIsShow.setVisibility(View.VISIBLE);
		} else {
			llIsShow.setVisibility(View.GONE);
		}
		btnObtain.setOnClickListener(this);
		newPeopleDialog.setContentView(view);
		newPeopleDialog.setCanceledOnTouchOutside(true);
		newPeopleDialog.setCancelable(true);
		Window window = newPeopleDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.TOP);
		// Dialog的显示位置
		lp.x = 0;
		lp.y = 0;
		// Dialog的大小
		lp.width = AppState.screenWidth;
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		lp.height = view.getMeasuredHeight();
		lp.alpha = 1.0f;
		window.setAttributes(lp);

		// Replaces the shared dialogAnimation with a 500 ms slide from one dialog height above
		// down to the final place.
		dialogAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, (0f - lp.height), Animation.ABSOLUTE, 0.0f);
		dialogAnimation.setDuration(500);
		return view;
	}

	private View buildSystemDialog(String title, String msg, final String type, final String btnTitle, String url, String other) {
		// Replaces systemDialog each time and wires its button to SystemDialogButtonListener with
		// the redirect type and both links.
		systemDialog = new Dialog(activity, R.style.CommonDialogStyle);
		View view = View.inflate(activity, R.layout.system_dlog, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_dlog_title);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_dlog_content);
		tv_title.setText(title);
		tv_content.setText(msg);
		final Button btnObtain = (Button) view.findViewById(R.id.btn_dlog_obtain);
		btnObtain.setText(btnTitle);
		btnObtain.setOnClickListener(new SystemDialogButtonListener(this, type, url, other));
		systemDialog.setContentView(view);
		systemDialog.setCanceledOnTouchOutside(true);
		systemDialog.setCancelable(true);
		Window window = systemDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.TOP);
		// Dialog的显示位置
		lp.x = 0;
		// Dialog的显示位置
		lp.y = 0;
		// Dialog的大小
		lp.width = AppState.screenWidth;
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Adds 25 dp to the measured height. Example: a 300 px view at density 2 gets a 350 px
		// window.
		lp.height = view.getMeasuredHeight() + (int) (25f * AppState.density);
		lp.alpha = 1.0f;
		window.setAttributes(lp);

		dialogAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, (0f - lp.height), Animation.ABSOLUTE, 0.0f);
		dialogAnimation.setDuration(500);
		return view;
	}

	/**
	 * Created with the fragment and registered in initViews. onDestroy unregisters each one that
	 * is non-null.
	 */
	private BroadcastReceiver dialReceiver = new DialCallReceiver(this);

	private BroadcastReceiver userLeadReceiver = new UserLeadCloseReceiver(this);

	private BroadcastReceiver regSendMoneyReceiver = new RegSendMoneyReceiver(this);

	private BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);

	private BroadcastReceiver sysMsgReceiver = new SysMsgReceiver(this);

	private BroadcastReceiver clearInputReceiver = new ClearInputReceiver(this);

	public boolean shouldShowUpgradeTip() {
		// Caps upgrade tips per calendar day. Example: with a cap of "2", the first two calls in a
		// day return true and store counts 1 and 2, and the third returns false. A new day resets
		// the count to 0.
		int upgradeTipsNumber = Integer.parseInt(PrefUtils.getString(this.activity, "jkey_upgradetipsnumber"));
		String upgradeTipsDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String upgradeDay = PrefUtils.getString(this.activity, "jkey_upgrade_day");
		// On the first run no day is stored yet, so today is saved and counting starts with the
		// stored count.
		if (upgradeDay.length() == 0) {
			upgradeDay = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			PrefUtils.putString(this.activity, "jkey_upgrade_day", upgradeDay);
		}

		int currentUpgradeTipsNumber;
		boolean result = false;
		if (!upgradeTipsDate.equals(upgradeDay)) {
			upgradeTipsDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			PrefUtils.putString(this.activity, "jkey_upgrade_day", upgradeTipsDate);
			PrefUtils.putInt(this.activity, "jkey_upgradecurrenttipsnumber", 0);
			currentUpgradeTipsNumber = 0;
		} else {
			currentUpgradeTipsNumber = PrefUtils.getInt(this.activity, "jkey_upgradecurrenttipsnumber");
		}
		if (currentUpgradeTipsNumber < upgradeTipsNumber) {
			PrefUtils.putInt(this.activity, "jkey_upgradecurrenttipsnumber", ++currentUpgradeTipsNumber);
			result = true;
		}
		return result;
	}

	public boolean isRegistered() {
		// Registration here means a logged-in session as reported by CallHelper.
		return CallHelper.isLoggedIn(activity);
	}

	/**
	 * Static bridges like this one let listener and receiver classes call private members of a
	 * given fragment instance.
	 */
	public static void setKeyboardVisibleOf(KcDialFragment fragment, boolean show) {
		fragment.setKeyboardVisible(show);
	}

	public static void updateDialModeTextOf(KcDialFragment fragment) {
		fragment.updateDialModeText();
	}

	public static void pressKeyOf(KcDialFragment fragment, int code) {
		fragment.handleKeyDown(code);
	}

	public static Resources getResourcesOf(KcDialFragment fragment) {
		return fragment.resources;
	}

	public static void resetInputOf(KcDialFragment fragment) {
		fragment.resetInput();
	}

	public static String getInputTextOf(KcDialFragment fragment) {
		return fragment.getInputText();
	}

	public static void refreshCountdownOf(KcDialFragment fragment) {
		fragment.refreshCountdown();
	}

	public static long getCountdownSeconds() {
		return countdownSeconds;
	}

	public static boolean isRegAwardEnabled() {
		return regAwardEnabled;
	}

	public static void checkNewPeopleOf(KcDialFragment fragment) {
		fragment.checkNewPeople();
	}

	public static void playNewPeopleAnimationOf(KcDialFragment fragment) {
		fragment.playNewPeopleAnimation();
	}

	public static void setNewPeopleViewsOf(KcDialFragment fragment, boolean visible) {
		fragment.setNewPeopleVisible(visible);
	}

	public static String getCountdownText(KcDialFragment fragment) {
		return fragment.countdownText;
	}

	public static ListView getDialListView(KcDialFragment fragment) {
		return fragment.dialListView;
	}

	public static void updateCountdownViewOf(KcDialFragment fragment, boolean showCountdown, String text) {
		fragment.updateCountdownView(showCountdown, text);
	}

	public static void setTitleBarVisibleOf(KcDialFragment fragment, boolean expanded) {
		fragment.setTitleBarDialogs(expanded);
	}

	public static Dialog getSystemDialog(KcDialFragment fragment) {
		return fragment.systemDialog;
	}

	public static boolean isTitleBarExpanded(KcDialFragment fragment) {
		return fragment.titleBarExpanded;
	}

	public static ImageView getKeyboardToggleIcon(KcDialFragment fragment) {
		return fragment.keyboardToggleIcon;
	}

	public static LinearLayout getInputKeyboard(KcDialFragment fragment) {
		return fragment.inputKeyboard;
	}

	public static ImageView getTitleRightIcon() {
		return titleRightIcon;
	}

	public static ToneGenerator getToneGenerator(KcDialFragment fragment) {
		return fragment.mToneGenerator;
	}

	public static String getLogTag(KcDialFragment fragment) {
		return fragment.logTag;
	}

	public static boolean isKeyboardShown() {
		return keyboardShown;
	}

	public static void setAudioManager(KcDialFragment fragment, AudioManager manager) {
		fragment.audioManager = manager;
	}

	public static AudioManager getAudioManager(KcDialFragment fragment) {
		return fragment.audioManager;
	}

	public static AlphaAnimation getFadeOutAnimation(KcDialFragment fragment) {
		return fragment.fadeOutAnimation;
	}

	public static Intent getDoubleBtnIntent(KcDialFragment fragment) {
		return fragment.doubleBtnIntent;
	}

	public static boolean needsRegisterOf(KcDialFragment fragment) {
		return fragment.needRegister;
	}

	public static ListView getCallLogList(KcDialFragment fragment) {
		return fragment.callLogListView;
	}

	public static boolean isProgrammaticInputOf(KcDialFragment fragment) {
		return fragment.isProgrammaticInput;
	}


	/**
	 * Bridge through which an ad dialog's listener reaches the private handler below.
	 */
	public static void handleAdDialogClickOf(KcDialFragment fragment, String type, String content, String calledNumber, Dialog dialog) {
		fragment.handleAdDialogClick(type, content, calledNumber, dialog);
	}

	/**
	 * 处理广告弹出窗的操作
	 */
	private void handleAdDialogClick(String type, String content, String calledNumber, Dialog dialog) {
		// Cancels the dialog first. Type "in" opens calledNumber as an inner link, "out" opens it
		// as an outer link, and any other type only cancels and records the event.
		dialog.cancel();
		MobclickAgent.onEvent(activity, "Pro_AdvertismentDefine");
		if (type.equals("in")) {
			CallHelper.openInnerLink(calledNumber, activity, 0, null);
		} else if (type.equals("out")) {
			CallHelper.openOuterLink(calledNumber, activity);
		}
	}

}
