/*
 * Registers an account by phone number in three steps, each handled through its own broadcast
 * action. The first step requests a code, which also starts a 60-second countdown on the code
 * button. Next comes the registration, whose reply gives a uid and an encrypted password. The app
 * decrypts the password and logs in. A successful login saves the credentials, opens the main
 * screen with the server's flags, and announces the registration.
 */
package com.zalrara.base.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fourcall.R;
import com.gl.v100.AppConfig;
import com.gl.v100.AppState;
import com.gl.v100.CallHelper;
import com.gl.v100.CallLogManager;
import com.gl.v100.PasswordCipher;
import com.gl.v100.PasswordCodec;
import com.gl.v100.PrefUtils;
import com.gl.v100.RequestManager;
import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.application.KcApplication;
import com.zalrara.netphone.KcMainActivity;

import org.json.JSONObject;

import java.util.Hashtable;

/**
 * 注册页：手机号取验证码（/account/reg_validate），提交注册（/account/nobind_reg），随即登录（/account/nobind_login）后进入主页面。
 */
public class KcRegisterActivity extends KcBaseActivity implements View.OnClickListener {
	/**
	 * Three actions, one per request. listen keeps only the receiver for the latest one.
	 */
	private static final String ACTION_CODE = "action_register_getverify", ACTION_REG = "action_register_submit",
			ACTION_LOGIN = "action_register_login";
	private EditText phoneEdit, codeEdit;
	private Button codeButton;
	/**
	 * Seconds left before the code button is enabled again, counted down by message 30.
	 */
	private int countdown;
	/**
	 * Set by the registration reply and saved only after the login that follows succeeds.
	 */
	private String uid, password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_register);
		initTitleNavBar();
		mTitleTextView.setText("注册");
		showLeftNavaBtn(R.drawable.kc_back);
		phoneEdit = (EditText) findViewById(R.id.kc_register_phone);
		codeEdit = (EditText) findViewById(R.id.kc_register_code);
		codeButton = (Button) findViewById(R.id.kc_register_get_code);
		codeButton.setOnClickListener(this);
		findViewById(R.id.kc_register_submit).setOnClickListener(this);
		String tempPhone = PrefUtils.getString(this, "JKey_PBPhoneNumber");
		if (tempPhone != null) {
			phoneEdit.setText(tempPhone);
		}
		KcApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		// Only spaces are removed, so other separators reach isPhoneNumber unchanged.
		String phone = phoneEdit.getText().toString().replace(" ", "");
		if (!CallHelper.isPhoneNumber(phone)) {
			mToast.show("请输入正确的11位手机号码", Toast.LENGTH_SHORT);
			return;
		}
		if (v.getId() == R.id.kc_register_get_code) {
			listen(ACTION_CODE);
			// The receiver is registered before the request, so a quick reply is not missed.
			CallLogManager.getInstance().requestVerifyCode(this, "/account/reg_validate", phone, ACTION_CODE);
			countdown = 60;
			codeButton.setEnabled(false);
			// The first message 30 runs at once and lowers 60 to 59, so the button first shows
			// "59s".
			mBaseHandler.sendEmptyMessage(30);
		} else {
			String code = codeEdit.getText().toString().trim();
			// The code must be exactly four digits; "12a4" or "12345" is rejected before any
			// request.
			if (!code.matches("\\d{4}")) {
				mToast.show("请输入4位验证码", Toast.LENGTH_SHORT);
				return;
			}
			Hashtable<String, String> p = new Hashtable<String, String>();
			p.put("phone", phone);
			p.put("code", code);
			p.put("device_id", CallHelper.getDeviceId(this));
			p.put("ptype", Build.MODEL);
			loadProgressDialog("注册中，请稍等....");
			listen(ACTION_REG);
			RequestManager.getInstance().request(this, "/account/nobind_reg", "auto", p, ACTION_REG);
		}
	}

	/**
	 * Drops the previous receiver, so a late reply to an earlier step is no longer received.
	 */
	private void listen(String action) {
		unregisterKcBroadcast();
		kcBroadcastReceiver = new KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, new IntentFilter(action));
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		if (msg.what == 30) {
			// Each tick lowers the count first. When it reaches 0, the button text is reset and
			// the button is enabled, and no further message is sent.
			if (--countdown > 0) {
				codeButton.setText(countdown + "s");
				mBaseHandler.sendEmptyMessageDelayed(30, 1000);
			} else {
				codeButton.setText("获取验证码");
				codeButton.setEnabled(true);
			}
		}
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		String action = intent.getAction();
		try {
			JSONObject jo = new JSONObject(intent.getStringExtra("msg"));
			boolean ok = "0".equals(jo.getString("result"));
			// The code request showed no loading dialog, so only the other two replies dismiss
			// one.
			if (!ACTION_CODE.equals(action)) {
				dismissProgressDialog();
			}
			if (!ok) {
				mToast.show(jo.getString("reason"), Toast.LENGTH_SHORT);
				if (!ACTION_CODE.equals(action)) {
					// A failed registration or login shakes the code field.
					codeEdit.startAnimation(android.view.animation.AnimationUtils.loadAnimation(this, R.anim.kc_shake));
				}
			} else if (ACTION_CODE.equals(action)) {
				mToast.show("验证码已发送至手机 :" + phoneEdit.getText().toString(), Toast.LENGTH_SHORT);
			} else if (ACTION_REG.equals(action)) {
				uid = jo.getString("uid");
				// The server returns the password encrypted. It is decrypted with
				// AppConfig.passwordKey, then encoded again for the login request.
				password = PasswordCipher.decrypt(jo.getString("password"), AppConfig.passwordKey);
				Hashtable<String, String> p = new Hashtable<String, String>();
				p.put("account", uid);
				p.put("passwd", PasswordCodec.encode(password));
				p.put("netmode", CallHelper.getNetMode());
				p.put("ptype", Build.MODEL);
				loadProgressDialog("登录中，请稍等....");
				listen(ACTION_LOGIN);
				// The login step follows the registration reply without waiting for the user.
				RequestManager.getInstance().request(this, "/account/nobind_login", "key", p, ACTION_LOGIN);
			} else {
				PrefUtils.putString(this, "PREFS_ID_OF_KC", uid);
				PrefUtils.putString(this, "PREFS_PASSWORD_OF_KC", password);
				// If "check" is "true", the mobile is saved as the account's phone number.
				// Otherwise it goes to JKey_PBPhoneNumber, which onCreate uses to prefill the
				// field.
				PrefUtils.putString(this, "true".equals(jo.getString("check")) ? "PREFS_PHONE_NUMBER" : "JKey_PBPhoneNumber", jo.getString("mobile"));
				mToast.show(jo.getString("reason"), Toast.LENGTH_SHORT);
				Intent main = new Intent(this, KcMainActivity.class);
				main.putExtra("msg1", jo.getString("msg1"));
				main.putExtra("firstreg", jo.getString("firstreg"));
				main.putExtra("check", jo.getString("check"));
				main.putExtra("indicator", 0);
				// Sets the shared tab index together with the intent's indicator, so the main
				// screen opens on its first tab.
				AppState.mainTabIndex = 0;
				startActivity(main);
				// Announces the new registration with this app's package name.
				sendBroadcast(new Intent("com.kc.succeed_register").putExtra("packname", getPackageName()));
				finish();
			}
		} catch (Exception e) {
			// A bad reply also ends the loading dialog, since the dismiss above may not have run.
			dismissProgressDialog();
			mToast.show("服务器异常，请稍后再试！", Toast.LENGTH_SHORT);
		}
	}
}
