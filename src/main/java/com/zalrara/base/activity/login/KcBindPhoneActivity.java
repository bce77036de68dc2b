/*
 * Runs a phone-number verification screen that binds a phone to an existing account, or registers
 * a new account when the "type" extra is "reg". initViews reads intent extras and saved
 * preferences to decide what is prefilled and whether a 60-second resend lock starts, and it
 * registers an SMS content observer and an "action.mo_rb" receiver. Requests go out through
 * RequestManager or CallLogManager, and their replies arrive as broadcasts in handleKcBroadcast,
 * which posts numbered messages to mBaseHandler for handleBaseMessage to act on. A successful
 * registration is followed by a login request, and a successful login or bind stores the results
 * and opens KcMainActivity.
 */
package com.zalrara.base.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fourcall.R;
import com.gl.v100.SmsBindReceiver;
import com.gl.v100.BindInputWatcher;
import com.gl.v100.BindInputTouchListener;
import com.gl.v100.Logger;
import com.gl.v100.CallLogManager;
import com.gl.v100.PasswordCodec;
import com.gl.v100.PasswordCipher;
import com.gl.v100.CallHelper;
import com.gl.v100.AppConfig;
import com.gl.v100.AppState;
import com.gl.v100.PrefUtils;
import com.gl.v100.ToastHelper;
import com.gl.v100.RequestManager;
import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.application.KcApplication;
import com.zalrara.base.util.ReceiverNoteObserver;
import com.zalrara.netphone.KcMainActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class KcBindPhoneActivity extends KcBaseActivity implements View.OnClickListener {
	/**
	 * 电话号码
	 */
	
	private EditText phoneEdit;

	/**
	 * Field shown in input mode 3 for correcting the number; once it passes the length and number
	 * checks in onClick, its text is copied into phoneEdit.
	 */
	private EditText phoneNoEdit;
	
	/**
	 * 验证码
	 */
	private String verifyCode;
	
	/**
	 * Account id from a successful registration reply; it must survive until the login reply
	 * arrives, because the login branch stores it as PREFS_ID_OF_KC.
	 */
	private String uid;

	/**
	 * Plain password decrypted from the registration reply; it is sent encoded in the login
	 * request and saved to preferences only after the login succeeds.
	 */
	private String password;

	private TextView resendText, countdownText, linkText;

	private LinearLayout resendLayout;
	
	
	
	
	/**
	 * Custom on-screen keypad; setEdittext decides which of the three edit fields it types into,
	 * so every mode switch rebinds it.
	 */
	private KeyBoardActivity keyboard;	
	private EditText verifyEdit;
	private TextView editNoText;
	private RelativeLayout phoneLayout,phoneNoLayout,editNoLayout;
	
	private ProgressDialog progressDialog;
	private Button verifyButton;
	private TextView closeText;
	
	private Animation shakeAnimation;
	

	private final char unitSeparatorChar = 31;
	private final char hashChar = '#';
	private final char ampersandChar = '&';
	private final char apostropheChar = '\'';
	/**
	 * 短信重发剩余时间
	 */
	private int resendCountdown = 0;
	
	/**
	 * "reg" selects the registration endpoints and broadcast actions; any other value, including
	 * null, means binding.
	 */
	private String actionType = null;
	
	private ReceiverNoteObserver smsObserver = null;
	
	/**
	 * When "goreg", the close button returns to KcRegisterActivity instead of just finishing, and
	 * the resend lock may start at once.
	 */
	private String goRegFlag;

	/**
	 * Number used when a received code is auto-submitted; it is filled from preferences, from the
	 * correction field, or lazily from phoneEdit in message 32.
	 */
	private String phoneNumber;

	/**
	 * "newRegister" shows the verify button and prefills only the temporary number, skipping the
	 * bound-number check.
	 */
	private String newRegisterFlag;

	/**
	 * When true, a 4-digit code from message 32 is submitted without a button press, and
	 * switchInputMode leaves the verify button's visibility alone.
	 */
	private boolean hasSavedPhone = false; //用来标识是否保存了手机号码

	/**
	 * Seconds shown in the progress dialog; message 39 counts it down, the SMS link resets it to
	 * 30, and outside listeners can set it through setDialogCountdown.
	 */
	private int dialogCountdown = 30;   //进度圈等待时间

	/**
	 * Keeps a single message-30 chain alive; posting a second chain would decrement
	 * resendCountdown twice per second.
	 */
	private boolean resendTimerRunning = false; //短信一分钟内只能发一条
	
	/**
	 * Same guard for the message-39 chain behind the progress dialog.
	 */
	private boolean dialogTimerRunning = false; //进度圈等待

	/**
	 * Registered once in initViews and unregistered in onDestroy, so it lives for the whole
	 * activity.
	 */
	private SmsBindReceiver loginReceiver = null;

	/*
	 * 供外部监听器访问本页面状态的辅助方法
	 */
	public static EditText getPhoneEdit(KcBindPhoneActivity activity) {
		// These static accessors hand out the live view and field objects, so anything a listener
		// changes through them shows on screen and affects later clicks.
		return activity.phoneEdit;
	}

	public static void setDialogCountdown(KcBindPhoneActivity activity, int countdown) {
		activity.dialogCountdown = countdown;
	}

	/**
	 * A non-empty value set here makes the verify button submit it directly instead of reading
	 * verifyEdit.
	 */
	public static void setVerifyCode(KcBindPhoneActivity activity, String code) {
		activity.verifyCode = code;
	}

	public static EditText getVerifyEdit(KcBindPhoneActivity activity) {
		return activity.verifyEdit;
	}

	public static boolean isPhoneSaved(KcBindPhoneActivity activity) {
		return activity.hasSavedPhone;
	}

	public static String getVerifyCode(KcBindPhoneActivity activity) {
		return activity.verifyCode;
	}

	public static Button getVerifyButton(KcBindPhoneActivity activity) {
		return activity.verifyButton;
	}

	public static Activity getContext(KcBindPhoneActivity activity) {
		return activity.mContext;
	}

	public static ToastHelper getToast(KcBindPhoneActivity activity) {
		return activity.mToast;
	}

	public static EditText getPhoneNoEdit(KcBindPhoneActivity activity) {
		return activity.phoneNoEdit;
	}

	public static RelativeLayout getEditNoLayout(KcBindPhoneActivity activity) {
		return activity.editNoLayout;
	}

	public static TextView getEditNoText(KcBindPhoneActivity activity) {
		return activity.editNoText;
	}

	private void initViews() {
		// Every view must be looked up before any listener or mode switch below touches it, which
		// is why onCreate calls setContentView first.
		phoneEdit = (EditText) findViewById(R.id.msg_bind_phoneNumber);
		linkText = (TextView) findViewById(R.id.msg_bind_link);
		verifyButton = (Button) findViewById(R.id.kc_msg_button_text);
		
		resendText = (TextView) findViewById(R.id.msg_bind_agin_text);
		countdownText = (TextView) findViewById(R.id.msg_bind_agin_second);
		resendLayout = (LinearLayout) findViewById(R.id.msg_bind_agin_layout);
		closeText = (TextView) findViewById(R.id.msg_bind_close);
		
		keyboard = (KeyBoardActivity) findViewById(R.id.kc_keyboard);
		keyboard.setRegister_flag(false);
		keyboard.setLong_click_flag(true);
		
		phoneLayout = (RelativeLayout) findViewById(R.id.msg_bind_phoneNumber_layout);
		verifyEdit = (EditText) findViewById(R.id.kc_msg_hint_textView);
		
		phoneNoLayout = (RelativeLayout)findViewById(R.id.msg_bind_phoneNumber_no_layout);
		phoneNoEdit = (EditText)findViewById(R.id.msg_bind_phoneNumber_no);
		editNoLayout = (RelativeLayout) findViewById(R.id.msg_bind_eidt_no_layout);
		
		editNoText = (TextView)findViewById(R.id.msg_bind_eidt_no_tv);

		// Ellipsizing is applied on every device model except "ST15i".
		if(!"ST15i".equals(AppState.deviceModel)){
			phoneNoEdit.setEllipsize(TextUtils.TruncateAt.END);
		}
		// Each watcher is built with the id of the field it watches, so one watcher class can tell
		// the three fields apart.
		phoneEdit.addTextChangedListener(new BindInputWatcher(this, R.id.msg_bind_phoneNumber));
		keyboard.setEdittext(phoneEdit);
		phoneEdit.setOnTouchListener(new BindInputTouchListener(this));
		keyboard.getKeyboard_btn_server().setBackgroundResource(R.drawable.keyboard_select_no_server);
		
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.kc_shake);
		editNoLayout.setOnClickListener(this);
		resendLayout.setOnClickListener(this);
		closeText.setOnClickListener(this);
		linkText.setOnClickListener(this);
		verifyButton.setOnClickListener(this);
		verifyEdit.addTextChangedListener(new BindInputWatcher(this, R.id.kc_msg_hint_textView));
		
		// The system soft keyboard is hidden for both fields; digits come from the on-screen
		// keypad that setEdittext points at a field.
		InputMethodManager imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(verifyEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
		 
		verifyEdit.setOnTouchListener(new BindInputTouchListener(this));
		phoneNoEdit.addTextChangedListener(new BindInputWatcher(this, R.id.msg_bind_phoneNumber_no));
		phoneNoEdit.setOnTouchListener(new BindInputTouchListener(this));
		
		// Starts with no code, so the verify button reads verifyEdit until a code arrives through
		// message 32 or setVerifyCode.
		verifyCode = null;
		
		actionType = null;
		
		Intent intent = getIntent();
		
		actionType = intent.getStringExtra("type");
		
		goRegFlag = intent.getStringExtra("goreg");
		
		// Coming from the registration screen without a loginType extra starts the resend lock
		// immediately. With resendCountdown at 60, the first message 30 after 1 s shows "59s", and
		// the button is enabled again on the tick after it shows "1s".
		if ("goreg".equals(goRegFlag)) {
			String type = intent.getStringExtra("loginType");
			if (CallHelper.isEmpty(type)) {
				resendCountdown = 60;
				mBaseHandler.sendEmptyMessageDelayed(30, 1000);
				resendTimerRunning = true;
			}
		}

		newRegisterFlag = intent.getStringExtra("newRegister");

		// JKey_PBPhoneNumber holds a number saved by a login whose "check" was not "true";
		// PREFS_PHONE_NUMBER holds a number already bound.
		String tempPhone = PrefUtils.getString(mContext, "JKey_PBPhoneNumber");
		String phone = PrefUtils.getString(mContext, "PREFS_PHONE_NUMBER");

		if("newRegister".equals(newRegisterFlag)){   //注册
			verifyButton.setVisibility(View.VISIBLE);
			CallHelper.setButtonState(verifyButton, false, getString(R.string.msg_bind_btn_str), mContext);
			// With no number known, the number field is shown and the correction button is
			// disabled and greyed, since there is nothing to correct yet.
			if (tempPhone == null || "".equals(tempPhone)) {
				switchInputMode(1);
				editNoLayout.setBackgroundResource(R.drawable.contact_keyword_search_gray);
				editNoLayout.setEnabled(false);
				editNoText.setTextColor(getResources().getColor(R.color.register_hint_text_bg));
			} else {
				phoneEdit.setText(tempPhone);
				phoneEdit.setSelection(tempPhone.length());
				phoneNumber = tempPhone;

				resendCountdown = 60;
				mBaseHandler.sendEmptyMessageDelayed(30, 1000);
				resendTimerRunning = true;
			}
		} else {    //绑定
			// Binding without a bound number: the temporary number is prefilled if present, and
			// the verify button is set to its "立即验证" state either way.
			if (phone == null || "".equals(phone)) {
				if (tempPhone == null || "".equals(tempPhone)) {
					switchInputMode(1);
					editNoLayout.setBackgroundResource(R.drawable.contact_keyword_search_gray);
					editNoLayout.setEnabled(false);
					editNoText.setTextColor(getResources().getColor(R.color.register_hint_text_bg));
				} else {
					phoneEdit.setText(tempPhone);
					phoneEdit.setSelection(tempPhone.length());
					phoneNumber = tempPhone;
					verifyButton.setVisibility(View.VISIBLE);
				}
				CallHelper.setButtonState(verifyButton, false, "立即验证", mContext);
			} else {
				// A bound number exists, so hasSavedPhone turns on automatic submission of codes
				// read from SMS.
				phoneEdit.setText(phone);
				phoneEdit.setSelection(phone.length());
				phoneNumber = phone;
				hasSavedPhone = true;
			}
		}
		if (this.loginReceiver == null) {
			IntentFilter intentfilter = new IntentFilter("action.mo_rb");
			this.loginReceiver = new SmsBindReceiver(this);
			registerReceiver(this.loginReceiver, intentfilter);
		}
		if (smsObserver == null) {
			// The observer is given mBaseHandler, so whatever it reports is handled in
			// handleBaseMessage.
			smsObserver = new ReceiverNoteObserver(mBaseHandler);
			getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
			Logger.log("kcdebug", "短信监听器注册次数------------");
		}
	}

	/**
	 * 注册成功后直接调用login
	 * @param account
	 * @param password
     */
	private void loginAfterRegister(String account, String password) {
		// The receiver is registered before the request so the "com.kc.logic.login" reply cannot
		// be missed.
		registerLoginReceiver();
		String netMode = CallHelper.getNetMode();
		Hashtable hashtable = new Hashtable();
		String tempPhone = account;
		// Only a leading "+86" is removed; for example "+8612345" becomes "12345", while a "+86"
		// found later in the string is left as is.
		if (account.indexOf("+86") == 0) {
			tempPhone = account.substring(3, account.length());
		}

		hashtable.put("account", tempPhone);
		hashtable.put("passwd", PasswordCodec.encode(password));
		hashtable.put("netmode", netMode);
		hashtable.put("ptype", Build.MODEL);
		RequestManager.getInstance().request(mContext, "/account/nobind_login", "key", hashtable, "com.kc.logic.login");
	}

	/**
	 * Builds a pipe-separated message "bind|appId|userId|key|text" and opens the SMS composer
	 * addressed to the number stored under JKEY_SENDNOTESERVICESPHONE; the user sends it by hand.
	 */
	private void sendBindSms() {
		try {
			String APP_ID = AppConfig.appId;
			String userId = PrefUtils.getString(mContext, "PREFS_ID_OF_KC");
			String storedPassword = PrefUtils.getString(mContext, "PREFS_PASSWORD_OF_KC");

			StringBuilder bindVerify = new StringBuilder();
			bindVerify.append("bind");
			bindVerify.append("|");
			bindVerify.append(APP_ID);
			bindVerify.append("|");
			bindVerify.append(userId);
			bindVerify.append("|");
			String realKey = PasswordCodec.encode(storedPassword);
			// Takes characters 8 to 23 of the encoded password; a shorter result throws, the catch
			// below swallows it, and no composer opens.
			bindVerify.append(realKey.substring(8, 24));
			bindVerify.append("|");
			bindVerify.append("【"+AppConfig.productName+"验证码，请勿修改】");
			bindVerify.append("发送短信绑定"+AppConfig.productName+"，即送" + getString(R.string.msg_bind_btn_str) + "！");
			String desphoneNumber = PrefUtils.getString(mContext, "JKEY_SENDNOTESERVICESPHONE");
			Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("smsto", desphoneNumber,null));
			intent.putExtra("sms_body", bindVerify.toString());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Same composer flow as sendBindSms, but the body starts with CallHelper's encrypted date
	 * instead of the account fields.
	 */
	private void sendRegisterSms(){
		try {
			StringBuilder content = new StringBuilder();
			String encText_date = String.valueOf(CallHelper.getEncryptedDate(mContext));
			content.append(encText_date);
			content.append("|");
			content.append("【").append(AppConfig.productName+"注册码，请勿修改】发送短信注册");
			content.append(AppConfig.productName+"，即送").append(getString(R.string.msg_bind_btn_str1)).append("！");
			String desphoneNumber = PrefUtils.getString(mContext, "JKEY_SENDNOTESERVICESPHONE");
			Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("smsto", desphoneNumber, null));
			intent.putExtra("sms_body", content.toString());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void requestVerifyCode(String phoneNumber){
		// Without a network connection nothing is sent and no message is shown.
		if (CallHelper.isNetworkAvailable(mContext)) {
			unregisterKcBroadcast();
			kcBroadcastReceiver = new KcBroadcastReceiver();
			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction("action_mo_regbind_getverify");
			registerReceiver(kcBroadcastReceiver, intentfilter);
			// Registration uses the validate endpoint and binding uses the bind request endpoint;
			// both replies come back as "action_mo_regbind_getverify".
			String reqApi = "reg".equals(actionType) ? "/account/reg_validate" : "/user/bind_req";
			CallLogManager.getInstance().requestVerifyCode(mContext, reqApi, phoneNumber, "action_mo_regbind_getverify");
			// The countdown is reset to 60 even while a chain runs; the running chain simply
			// continues from the new value.
			resendCountdown = 60;
			if (!resendTimerRunning) {
				mBaseHandler.sendEmptyMessageDelayed(30, 1000);
				resendTimerRunning = true;
			}
		}
	}
	
	/**
	 * 提交手机绑定验证
	 * @param activity
	 * @param code
	 * @param phonenumber
	 */
	public static void submitFromKeyboard(KcBindPhoneActivity activity, String code,
			String phonenumber) {
		activity.submitBind(code, phonenumber);
	}

	/**
	 * Both branches drop the previous base receiver and register one for their own reply action
	 * before sending, so the reply goes to handleKcBroadcast.
	 */
	private void submitBind(String code, String phoneNumber) {
		loadProgressDialog("手机绑定中，请稍等....");
		String API = "";
		Hashtable hashtable = new Hashtable();
		if ("reg".equals(actionType)) {
			API = "/account/nobind_reg";
			hashtable.put("phone", phoneNumber);
			hashtable.put("device_id", CallHelper.getDeviceId(mContext));
			hashtable.put("ptype", Build.MODEL);
			hashtable.put("code", code);
			unregisterKcBroadcast();
			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction("action.register");
			kcBroadcastReceiver = new KcBroadcastReceiver();
			registerReceiver(kcBroadcastReceiver, intentfilter);
			RequestManager.getInstance().request(mContext, API, "auto", hashtable, "action.register");
		} else {
			API = "/user/bind_phone";
			hashtable.put("code", code);
			hashtable.put("phone", phoneNumber);
			unregisterKcBroadcast();
			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction("action.bind");
			kcBroadcastReceiver = new KcBroadcastReceiver();
			registerReceiver(kcBroadcastReceiver, intentfilter);
			RequestManager.getInstance().request(mContext, API, "auto", hashtable, "action.bind");
		}
	}

	/**
	 * Replaces whichever base receiver is active with one that listens only for the login reply.
	 */
	private void registerLoginReceiver() {
		unregisterKcBroadcast();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.kc.logic.login");
		kcBroadcastReceiver = new KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, intentfilter);
	}
	
	/**
	 * 设置验证码的颜色
	 * @param color
	 */
	public void setVerifyCodeColor(int color, boolean keepText){
		// keepText false also empties the field; message 35 uses this to clear a rejected code.
		if(keepText){
			verifyEdit.setTextColor(color);
		}else{
			verifyEdit.setTextColor(color);
			verifyEdit.setText("");
		}
	}
	
	/**
	 * 显示进度框
	 */
	protected void showProgressDialog(String message) {
		// Any earlier dialog is dismissed first, so at most one progress dialog is showing.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		// Message 32 carries a code in its "code" extra. Only a 4-character code is used, and it
		// is submitted only when hasSavedPhone is set; otherwise it stays in verifyCode for the
		// verify button.
		case 32:
			Bundle successBundle = msg.getData();
			verifyCode = successBundle.getString("code");
			if (verifyCode != null && !"".equals(verifyCode) && verifyCode.length() == 4) {
				if (CallHelper.isEmpty(phoneNumber)) phoneNumber = phoneEdit.getText().toString(); // 键盘输入的号码
				// The number must be exactly 11 characters; otherwise a prompt asks for it and
				// nothing is submitted.
				if (phoneNumber != null && !"".equals(phoneNumber) && phoneNumber.length() == 11) {
					if (hasSavedPhone) {
						submitBind(verifyCode, phoneNumber);
					}
				} else {
					mToast.show("请输入手机号", Toast.LENGTH_SHORT);
				}
			}
			break;
		// Error message: the code turns yellow and shakes, and 500 ms later message 35 clears it
		// and turns it back to black.
		case 31:
			Bundle errorBundle = msg.getData();
			setVerifyCodeColor(getResources().getColor(R.color.TextYellow), true);
			verifyEdit.startAnimation(shakeAnimation);
			AlphaAnimation alphaAnimation1 = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation1.setDuration(500);
			Message mes = mBaseHandler.obtainMessage();
			mes.what = 35;
			mBaseHandler.sendMessageDelayed(mes, 500);
			mToast.show(errorBundle.getString("msg"), Toast.LENGTH_SHORT);
			break;
		case 38:
			Bundle mesBundle = msg.getData();
			mToast.show(mesBundle.getString("msg"), Toast.LENGTH_LONG);
			break;
		// Each tick lowers the count by one and reposts itself; when the count is 1 or less, the
		// resend control is enabled, the SMS link is shown and the chain ends.
		case 30:
			if (resendCountdown > 1) {
				resendCountdown--;
				resendLayout.setEnabled(false);
				resendText.setText(R.string.msg_verify_agin_str);
				countdownText.setText(resendCountdown + "s");
				countdownText.setVisibility(View.VISIBLE);
				resendText.setTextColor(getResources().getColor(R.color.msg_bind_textcolor1));
				mBaseHandler.sendEmptyMessageDelayed(30, 1000);
			} else {
				resendLayout.setEnabled(true);
				resendText.setText(R.string.msg_verify_agin_str);
				countdownText.setVisibility(View.GONE);
				resendText.setTextColor(getResources().getColor(R.color.White));
				linkText.setVisibility(View.VISIBLE);
				resendTimerRunning = false;
			}
			break;
		// Opens a progress dialog showing the current dialogCountdown and starts the message-39
		// chain only if none is running.
		case 101:
			if ("reg".equals(actionType)) {
				showProgressDialog("注册中..." + dialogCountdown);
			} else {
				showProgressDialog("绑定中..." + dialogCountdown);
			}
			if (!dialogTimerRunning) {
				mBaseHandler.sendEmptyMessageDelayed(39, 1000);
				dialogTimerRunning = true;
			}
			break;
		// Counts the dialog text down once a second; starting from 30 it shows 29 through 1, and
		// the next tick dismisses the dialog. It relies on progressDialog having been created by
		// message 101.
		case 39:
			if (dialogCountdown > 1) {
				dialogCountdown--;
				if ("reg".equals(actionType)) {
					progressDialog.setMessage("注册中..." + dialogCountdown);
				} else {
					progressDialog.setMessage("绑定中..." + dialogCountdown);
				}
				mBaseHandler.sendEmptyMessageDelayed(39, 1000);
			} else {
				dialogTimerRunning = false;
				progressDialog.dismiss();
			}
			break;
		case 35:
			setVerifyCodeColor(getResources().getColor(R.color.TextBlack), false);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Each reply carries a JSON string in "msg" whose "result" is "0" on success. A parse failure
	 * or a missing "result" lands in the outer catch, which dismisses the dialog and shows the
	 * exception text.
	 */
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		String resultStr = intent.getStringExtra("msg");
		String result;
		Bundle resultBundle = new Bundle();
		Message mes = mBaseHandler.obtainMessage();
		try {
			JSONObject jsonObject = new JSONObject(resultStr);
			result = jsonObject.getString("result");
			String actionStr = intent.getAction();
			String inputPhone = phoneEdit.getText().toString();
			String phone;
			// The phone shown in the "code sent" toast is the typed number, or the bound number if
			// nothing is typed.
			if (CallHelper.isEmpty(inputPhone)) {
				phone = PrefUtils.getString(mContext, "PREFS_PHONE_NUMBER");
			} else {
				phone = phoneEdit.getText().toString();
			}
			if ("action_mo_regbind_getverify".equals(actionStr)) {
				if ("0".equals(result)) {
					resultBundle.putString("msg", "验证码已发送至手机 :" + phone);
				} else {
					resultBundle.putString("msg", jsonObject.getString("reason"));
				}
				mes.what = 38;
				mes.setData(resultBundle);
				mBaseHandler.sendMessage(mes);
			} else if ("action.bind".equals(actionStr)) {
				dismissProgressDialog();
				if ("0".equals(result)) { 
					// Spaces are removed before the number is saved as the bound phone.
					PrefUtils.putString(mContext, "PREFS_PHONE_NUMBER", phoneEdit.getText().toString().replaceAll(" ", ""));
					PrefUtils.putBoolean(mContext, "RegAwardSwitch",true);
					mContext.sendBroadcast(new Intent("com.fourcall.regsendmoeny").setPackage(mContext.getPackageName()));
					final Intent succeedIntent = new Intent("com.kc.succeed_register");
					succeedIntent.putExtra("packname", mContext.getPackageName());
					sendBroadcast(succeedIntent);
					mToast.show("绑定成功！", Toast.LENGTH_SHORT);
					Intent mainIntent = new Intent(mContext, KcMainActivity.class);	
					mainIntent.putExtra("indicator", 0);
					AppState.mainTabIndex = 0;

					mainIntent.putExtra("msg1", jsonObject.getString("msg1"));
					mainIntent.putExtra("firstbind", jsonObject.getString("firstbind"));
					startActivity(mainIntent);
					finish();
				} else {
					mes.what = 31;
					resultBundle.putString("msg", jsonObject.getString("reason"));
					mes.setData(resultBundle);
					mBaseHandler.sendMessage(mes);
				}
			}else if("action.register".equals(actionStr)){ //注册
                dismissProgressDialog();
				try {
					if ("0".equals(result)) {
						uid = null;
						password = null;
						uid = jsonObject.getString("uid");
						// The returned password is decrypted with AppConfig.passwordKey and kept
						// in the field, because the login branch later stores it.
						password = PasswordCipher.decrypt(jsonObject.getString("password"), AppConfig.passwordKey);
						//登录
						loginAfterRegister(uid, password);
					} else {
						resultBundle.putString("msg", jsonObject.getString("reason"));
						mes.what = 31;
						mes.setData(resultBundle);
						mBaseHandler.sendMessage(mes);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					resultBundle.putString("msg", "服务器异常，请稍后再试！");
					mes.what = 31;
					mes.setData(resultBundle);
					mBaseHandler.sendMessage(mes);
				}
			}else if("com.kc.logic.login".equals(actionStr)){
				try {
					// uid and password used here are the values set by the registration branch of
					// this same activity.
					if (result.equals("0")) {
						MobclickAgent.onEvent(mContext, "bjUserRegSuccess");
						PrefUtils.putString(context, "PREFS_ID_OF_KC", uid);
						PrefUtils.putString(context, "PREFS_PASSWORD_OF_KC", password);
						
						// When "check" is "true", "mobile" is saved as the bound number; otherwise
						// it is saved as a temporary number along with the hint text from "msg2".
						if ("true".equals(jsonObject.getString("check"))) {
							PrefUtils.putString(context, "PREFS_PHONE_NUMBER", jsonObject.getString("mobile"));
						} else {
							PrefUtils.putString(context, "JKey_PBPhoneNumber", jsonObject.getString("mobile"));
							Logger.log("KcWelcomeMainActivity", "进入5"+jsonObject.getString("mobile")) ;
							PrefUtils.putString(context, "JKey_BindPhoneNumberHint",jsonObject.getString("msg2"));
						}
						mToast.show(jsonObject.getString("reason"), Toast.LENGTH_SHORT);
						
						Intent regIntent = new Intent(mContext, KcMainActivity.class);
						regIntent.putExtra("msg1", jsonObject.getString("msg1"));
						regIntent.putExtra("firstreg", jsonObject.getString("firstreg"));
						regIntent.putExtra("check", jsonObject.getString("check"));
						regIntent.putExtra("indicator", 0);
						AppState.mainTabIndex = 0;
						startActivity(regIntent);

						Intent succeedIntent = new Intent("com.kc.succeed_register");
						succeedIntent.putExtra("packname", mContext.getPackageName());
						sendBroadcast(succeedIntent);
						
						finish();
					} else {
						resultBundle.putString("msg", jsonObject.getString("reason"));
						mes.what = 31;
					} 
				} catch (Exception e) {
					e.printStackTrace();
					resultBundle.putString("msg", "登录失败，请稍后再试！");
					mes.what = 31;
				}
				// Also reached on success, where mes.what is still 0, which matches no case in
				// this class's switch.
				mes.setData(resultBundle);
				mBaseHandler.sendMessage(mes);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgressDialog();
			mToast.show(e.toString(), Toast.LENGTH_SHORT);
		}
	}

	
	
	@Override
	public void onClick(View v) {
		// Clicks that come too quickly after the previous one are ignored entirely.
		if (!CallHelper.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.msg_bind_close:  //返回
				if("goreg".equals(goRegFlag)){//返回
					startActivity(mContext, KcRegisterActivity.class);
					finish();
				}else{
					finish();
				}
				break;
			case R.id.kc_msg_button_text://立即验证
				MobclickAgent.onEvent(mContext, "bvUserBindClick");
				// A code already received or set takes priority; only when none is present is
				// verifyEdit read, and an empty field just shows a prompt.
				if (verifyCode == null || "".equals(verifyCode)) {
					verifyCode = verifyEdit.getText().toString();
					if (verifyCode == null || "".equals(verifyCode)) {
						mToast.show("请输入验证码！", Toast.LENGTH_SHORT);
					} else {
						submitBind(verifyCode, phoneEdit.getText().toString());
					}
				} else {
					submitBind(verifyCode, phoneEdit.getText().toString());
				}
				break;
			case R.id.msg_bind_agin_layout://重新发送验证码
				// Resending needs exactly 11 characters in phoneEdit.
				if (CallHelper.isEmpty(phoneEdit.getText().toString())
						|| phoneEdit.getText().toString().length() != 11) {
					mToast.show("请输入正确的11位手机号码", Toast.LENGTH_SHORT);
				} else {
					requestVerifyCode(phoneEdit.getText().toString());
				}
				break;
			case R.id.msg_bind_eidt_no_layout://手机号错误---返回重新编辑
				// The trimmed text must be 11 characters and pass both CallHelper number checks
				// before it replaces phoneNumber and phoneEdit and a new code is requested.
				String text = phoneNoEdit.getText().toString().trim();
				if (text == null || "".equals(text) || text.length() != 11) {
					mToast.show("请输入正确的11位手机号码", Toast.LENGTH_SHORT);
				} else {
					if (CallHelper.isPhoneNumber(text)) {
						if (CallHelper.isMobileNumber(text)) {
							phoneNumber = text;
							phoneEdit.setText(text);
							switchInputMode(3);
							requestVerifyCode(phoneNumber); //请求验证码
						} else {
							mToast.show("请输入正确的11位手机号码", Toast.LENGTH_SHORT);
						}
					} else {
						mToast.show("请输入正确的11位手机号码", Toast.LENGTH_SHORT);
					}
				}
				break;
			case R.id.msg_bind_link:  //短信绑定
				MobclickAgent.onEvent(mContext, "dumessage");
				// Resets the dialog countdown. A stored account id selects the bind SMS, and an
				// empty one selects the registration SMS; CallLogManager is told which was sent.
				dialogCountdown = 30;
				String type;
				if (PrefUtils.getString(mContext, "PREFS_ID_OF_KC").length() > 0) {
					type = "bind";
					sendBindSms();
				} else {
					type = "reg";
					sendRegisterSms();
				}
				CallLogManager.getInstance().notifySmsSent(mContext, type);
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * status, 1:显示手机号码 2 :输入验证码 3 :手机号码错误
	 * @param status
	 */
	public void switchInputMode(int status){
		// Modes 1 and 2 show the same views and differ only in which field the keypad drives; any
		// value other than 1 or 2 behaves as mode 3.
		if(status==1){
			//显示手机号码
			phoneNoLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.VISIBLE);
			verifyEdit.setVisibility(View.VISIBLE);
			resendLayout.setVisibility(View.VISIBLE);
			if (!hasSavedPhone) {
				verifyButton.setVisibility(View.VISIBLE);
			}
			keyboard.setEdittext(phoneEdit);
		}else if(status==2){
			//输入验证码
			phoneNoLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.VISIBLE);
			verifyEdit.setVisibility(View.VISIBLE);
			resendLayout.setVisibility(View.VISIBLE);
			if (!hasSavedPhone) {
				verifyButton.setVisibility(View.VISIBLE);
			}
			keyboard.setEdittext(verifyEdit);
		}else{
			//手机号码出错---验证码出错
			
			phoneLayout.setVisibility(View.GONE);
			verifyEdit.setVisibility(View.GONE);
			resendLayout.setVisibility(View.GONE);
			if (!hasSavedPhone) {
				verifyButton.setVisibility(View.GONE);
			}
			phoneNoLayout.setVisibility(View.VISIBLE);
			keyboard.setEdittext(phoneNoEdit);
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initViews looks up views; CallLogManager is prepared after
		// the views and receivers are in place.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_msg_bind);
		hideSoftInput(this);
		initViews();
		KcApplication.getInstance().addActivity(this);
		CallLogManager.getInstance().prepare(mContext);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both registrations made in initViews are undone here, and the fields are cleared so they
		// are not unregistered twice.
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
			smsObserver = null;
		}
		if (loginReceiver != null) {
			unregisterReceiver(loginReceiver);
			loginReceiver = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
