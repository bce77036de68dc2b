/*
 * Resets a forgotten password in two steps. The first step requests a code for the phone number,
 * and the second sends the code with the new encoded password. Each request registers a receiver
 * for its own action and shows a loading dialog. The reply arrives as a broadcast that
 * handleKcBroadcast parses. A successful reset also updates the saved password if the phone is the
 * logged-in one, then closes the screen.
 */
package com.zalrara.base.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fourcall.R;
import com.gl.v100.PasswordCodec;
import com.gl.v100.PrefUtils;
import com.gl.v100.RequestManager;
import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.application.KcApplication;

import org.json.JSONObject;

import java.util.Hashtable;

/** 重置密码: a code sent to the phone (/user/find_pwd), then the new password (/user/reset_pwd). */
public class KcFindPwdActivity extends KcBaseActivity implements View.OnClickListener {
	/**
	 * Each request uses its own action, so the reply handler can tell which step answered.
	 */
	private static final String ACTION_CODE = "action_find_pwd", ACTION_RESET = "action_reset_pwd";
	private EditText phoneEdit, codeEdit, pwdEdit;
	/**
	 * Kept from submit until the reply, when it may be saved as the account password.
	 */
	private String newPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_find_pwd_layout);
		initTitleNavBar();
		mTitleTextView.setText("重置密码");
		showLeftNavaBtn(R.drawable.kc_back);
		phoneEdit = (EditText) findViewById(R.id.find_pwd_phone);
		codeEdit = (EditText) findViewById(R.id.find_pwd_code);
		pwdEdit = (EditText) findViewById(R.id.find_pwd_password);
		String phone = getIntent().getStringExtra("phoneNumber");
		// Only digits are kept, so a number such as "138-0000-0000" becomes "13800000000".
		if (phone != null) phoneEdit.setText(phone.replaceAll("[^0-9]", ""));
		((Button) findViewById(R.id.find_pwd_get_code)).setOnClickListener(this);
		((Button) findViewById(R.id.find_pwd_submit)).setOnClickListener(this);
		KcApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons check the phone number first. After keeping digits only, the length must be
		// exactly 11.
		String phone = phoneEdit.getText().toString().replaceAll("[^0-9]", "");
		if (phone.length() != 11) {
			mToast.show("请输入正确的11位手机号码", Toast.LENGTH_SHORT);
			return;
		}
		Hashtable<String, String> p = new Hashtable<String, String>();
		p.put("phone", phone);
		// The code request needs only the phone number. The code and password checks below apply
		// to submit alone.
		if (v.getId() == R.id.find_pwd_get_code) {
			send("/user/find_pwd", p, ACTION_CODE, "正在发送验证码...");
			return;
		}
		String code = codeEdit.getText().toString().trim();
		newPassword = pwdEdit.getText().toString();
		if (code.length() == 0) {
			mToast.show("请输入验证码", Toast.LENGTH_SHORT);
		} else if (newPassword.length() < 6 || newPassword.length() > 16) {
			mToast.show("密码长度为6-16位", Toast.LENGTH_SHORT);
		} else {
			p.put("code", code);
			p.put("password", PasswordCodec.encode(newPassword));
			send("/user/reset_pwd", p, ACTION_RESET, "正在重置密码...");
		}
	}

	private void send(String api, Hashtable<String, String> p, String action, String wait) {
		// Any earlier receiver is removed first, so only the reply to the latest request is
		// received.
		unregisterKcBroadcast();
		kcBroadcastReceiver = new KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, new IntentFilter(action));
		loadProgressDialog(wait);
		RequestManager.getInstance().request(mContext, api, "auto", p, action);
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		dismissProgressDialog();
		try {
			// A missing or non-JSON msg, or a missing field, throws. The catch then shows the
			// server-busy text, and the dialog is already dismissed.
			JSONObject json = new JSONObject(intent.getStringExtra("msg"));
			// A result of "0" means success. Any other value shows the server's reason and keeps
			// the screen open.
			if (!"0".equals(json.getString("result"))) {
				mToast.show(json.getString("reason"), Toast.LENGTH_SHORT);
			} else if (ACTION_CODE.equals(intent.getAction())) {
				mToast.show("验证码已发送至手机 :" + phoneEdit.getText(), Toast.LENGTH_SHORT);
				codeEdit.requestFocus();
			} else {
				// The logged-in account's stored password follows the new one.
				String phone = phoneEdit.getText().toString().replaceAll("[^0-9]", "");
				// Digits-only forms are compared, so formatting in the stored number does not
				// block the match.
				if (phone.equals(PrefUtils.getString(mContext, "PREFS_PHONE_NUMBER").replaceAll("[^0-9]", "")))
					PrefUtils.putString(mContext, "PREFS_PASSWORD_OF_KC", newPassword);
				mToast.show("密码重置成功", Toast.LENGTH_SHORT);
				finish();
			}
		} catch (Exception e) {
			mToast.show(getString(R.string.servicer_busying), Toast.LENGTH_SHORT);
		}
	}
}
