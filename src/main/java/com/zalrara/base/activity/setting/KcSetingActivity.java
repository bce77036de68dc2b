/*
 * Builds the main settings screen: rows that open the call type, voice detection and about
 * screens, two on/off switches kept in boolean preferences, a contact backup action and an upgrade
 * check. onStart calls refreshSwitches so labels and switches match the preferences whenever the
 * screen returns, for example after the call type screen changes them. The upgrade row goes
 * through mBaseHandler: onClick posts message 0x47 and handleBaseMessage answers it by reading the
 * stored upgrade URL, with hasUpgrade deciding whether that message is delayed behind a progress
 * dialog.
 */
package com.zalrara.base.activity.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fourcall.R;
import com.gl.v100.AppConfig;
import com.gl.v100.CallHelper;
import com.gl.v100.Logger;
import com.gl.v100.PrefUtils;
import com.gl.v100.RequestManager;
import com.gl.v100.UpgradeCancelListener;
import com.gl.v100.UpgradeConfirmListener;
import com.gl.v100.UpgradeManager;
import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.application.KcApplication;

public class KcSetingActivity extends KcBaseActivity implements View.OnClickListener{

	/**
	 * True when the stored upgrade URL looked present at the last refreshSwitches; onClick uses it
	 * to skip the delay and progress dialog.
	 */
	private boolean hasUpgrade=false;
	private RelativeLayout callLayout;
	private RelativeLayout voiceDetectionLayout;
	private RelativeLayout backupContactLayout;
	private RelativeLayout updateLayout;
	private RelativeLayout aboutLayout;
	
	private TextView callTypeText;
	private TextView updateHintText;
	private ImageButton autoAnswerButton;
	private ImageButton keyboardVoiceButton;
	
	/**
	 * Looks up the rows and switches and routes all their clicks to onClick; onCreate calls it
	 * right after setContentView, before any view is used.
	 */
	private void initViews() {
		
		callLayout=(RelativeLayout) findViewById(R.id.kc_seting_call);
		voiceDetectionLayout=(RelativeLayout) findViewById(R.id.kc_seting_voice_detection);
		backupContactLayout=(RelativeLayout) findViewById(R.id.kc_seting_backups_contact);
		updateLayout=(RelativeLayout) findViewById(R.id.kc_setting_update);
		aboutLayout=(RelativeLayout) findViewById(R.id.kc_setting_about);
		callTypeText=(TextView) findViewById(R.id.kc_seting_calltype);
		updateHintText=(TextView) findViewById(R.id.kc_setting_update_hint);
		autoAnswerButton=(ImageButton) findViewById(R.id.kc_seting_autoanswer);
		keyboardVoiceButton=(ImageButton) findViewById(R.id.kc_seting_keyboradvoice);
		
		
		callLayout.setOnClickListener(this);
		voiceDetectionLayout.setOnClickListener(this);
		backupContactLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		autoAnswerButton.setOnClickListener(this);
		keyboardVoiceButton.setOnClickListener(this);
		
	}
	/**
	 * 升级检查功能供外部类使用
	 * 
	 * @param activity
	 */
	public static void checkUpgradeFrom(KcSetingActivity activity) {
		activity.checkUpgrade();
	}	
	/**
	 * Mirrors the preferences into the views using the same keys and defaults as the call type
	 * screen.
	 */
	private void refreshSwitches() {
		String isHandCall = PrefUtils.getString(mContext,
				"hand_userdialvalue", "0");
		String userDialValue = PrefUtils.getString(mContext,
				"userDialValue", "3");

		// The hand flag is checked first, so with hand "1" and userDialValue "2" the label shows
		// call_log_text10.
		if ("1".equals(isHandCall)) {
			callTypeText.setText(R.string.call_log_text10);
		} else {
			if ("1".equals(userDialValue)) {
				callTypeText.setText(R.string.call_log_text7);
			}
			else if ("2".equals(userDialValue)) {
				callTypeText.setText(R.string.account_call_set_capacity);
			} else if ("3".equals(userDialValue)) {
				callTypeText.setText(R.string.call_log_text5);
			}
		}

		// Auto-answer defaults to on and keyboard voice to off when no value is stored.
		boolean autoAnswerSwitch = PrefUtils.getBoolean(mContext,
				"call_answer_switch", true);
		if (autoAnswerSwitch) {
			autoAnswerButton.setBackgroundResource(R.drawable.kc_switch_open);
		} else {
			autoAnswerButton
					.setBackgroundResource(R.drawable.kc_switch_close);
		}
		boolean keyboradVoiceSwitch = PrefUtils.getBoolean(mContext,
				PrefUtils.KEY_KEYBOARD_VOICE, false);
		if (keyboradVoiceSwitch) {
			keyboardVoiceButton
					.setBackgroundResource(R.drawable.kc_switch_open);
		} else {
			keyboardVoiceButton
					.setBackgroundResource(R.drawable.kc_switch_close);
		}
		Logger.d("kcdebug", "更新链接"+ PrefUtils.getString(mContext,
				"JKey_UpgradeUrl"));
		// A stored URL counts as an available upgrade only when longer than five characters; an
		// empty or shorter value hides the hint.
		if(PrefUtils.getString(mContext,
				"JKey_UpgradeUrl").length()>5){
			updateHintText.setVisibility(View.VISIBLE);
			hasUpgrade=true;
		}else{
			updateHintText.setVisibility(View.GONE);
			hasUpgrade=false;
		}
	}

	/**
	 * 升级检查
	 */
	private void checkUpgrade() {
		// Hands the stored upgrade URL to a new UpgradeManager; checkUpgradeFrom is the static
		// entry that reaches this private method.
		UpgradeManager upgradeManager = new UpgradeManager(mContext);
		upgradeManager.startUpgrade(
				PrefUtils.getString(mContext,
						"JKey_UpgradeUrl"), true, null);
	}
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
			// Answers the 0x47 message from onClick: the progress dialog is closed first, then the
			// URL is read again, so a value stored during the delay counts; a present URL opens a
			// confirm dialog with the stored upgrade info, otherwise a toast says the version is
			// current.
			case 0x47:
				dismissProgressDialog();
				if (PrefUtils.getString(mContext,"JKey_UpgradeUrl").length()>5) {
					showYesNoDialog(getResources().getString(R.string.upgrade_check_title),
							PrefUtils.getString(mContext,
									"JKey_UpgradeInfo"), getResources()
									.getString(R.string.ok), getResources()
									.getString(R.string.cancel),
							new UpgradeConfirmListener(this, null),
							new UpgradeCancelListener(this), null);
				} else {
					  mToast.show("您的"+AppConfig.appName+"版本已是最新版本，无需升级！", Toast.LENGTH_SHORT);
				}
				break;
		}
	}
	@Override
	public void onClick(View v) {
		// The isFastDoubleClick check covers every branch, so a tap CallHelper judges too quick
		// after the last one is ignored.
		if (!CallHelper.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.kc_seting_call:				
				startActivity(this,KcCallTypeSetingActivity.class);			
				break;
			case R.id.kc_seting_autoanswer:
				// Each switch flips its stored boolean and repaints its button at once, without
				// waiting for refreshSwitches.
				boolean autoAnswerSwitch = PrefUtils.getBoolean(mContext, "call_answer_switch", true);
				if(autoAnswerSwitch){
					PrefUtils.putBoolean(mContext, "call_answer_switch", false);
					autoAnswerButton.setBackgroundResource(R.drawable.kc_switch_close);
				}else{
					PrefUtils.putBoolean(mContext, "call_answer_switch", true);
					autoAnswerButton.setBackgroundResource(R.drawable.kc_switch_open);
				}
				break;
			case R.id.kc_seting_keyboradvoice:
				if (PrefUtils.getBoolean(mContext,
						PrefUtils.KEY_KEYBOARD_VOICE, false)) {
					PrefUtils.putBoolean(mContext,
							PrefUtils.KEY_KEYBOARD_VOICE, false);
					keyboardVoiceButton
							.setBackgroundResource(R.drawable.kc_switch_close);
				} else {
					PrefUtils.putBoolean(mContext,
							PrefUtils.KEY_KEYBOARD_VOICE, true);
					keyboardVoiceButton
							.setBackgroundResource(R.drawable.kc_switch_open);
				}
				break;
			case R.id.kc_seting_voice_detection:
				// The voice detection screen opens only when CallHelper reports no call in
				// progress; otherwise the tap does nothing.
				if(!CallHelper.isInCall(mContext)) {
					startActivity(this,KcVoiceDetectionActivity.class);
				} 
				break;
			case R.id.kc_seting_backups_contact:	
					CallHelper.openAction("3008", mContext);
					break;
				
			case R.id.kc_setting_update:		
								
				// Without network nothing happens; with an upgrade already known the message is
				// posted at once, else after a 1000 ms delay under a checking dialog.
				if(CallHelper.isNetworkAvailable(mContext)){
				if(!hasUpgrade){
					loadProgressDialog(getResources().getString(R.string.upgrade_checking_version));
					mBaseHandler.sendEmptyMessageDelayed(0x47, 1000);
				}else {
					mBaseHandler.sendEmptyMessage(0x47);
				}
				
				}
				break;
			case R.id.kc_setting_about:
				startActivity(this,KcAboutActivity.class);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_setting_layout);
		initViews();
		initTitleNavBar();
		showLeftNavaBtn(R.drawable.kc_back);
		mTitleTextView.setText(R.string.seting_title);
		RequestManager.getInstance().request(mContext, "/contacts/info", "uid", null,
				"com.kc.logic.check_contacts");
		KcApplication.getInstance().addActivity(this);
}
	@Override
	protected void onStart() {
		super.onStart();
		refreshSwitches();
	}
}
