/*
 * Lets the user choose between a default and a compatibility voice mode, stored as the boolean
 * "jkey_dialtestmodelincall", and offers a test button whose listener receives this activity.
 * onStart checks the radio that matches the stored value, and onCheckedChanged writes the value
 * back on every change.
 */
package com.zalrara.base.activity.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fourcall.R;
import com.gl.v100.PrefUtils;
import com.gl.v100.VoiceTestClickListener;
import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.application.KcApplication;

public class KcVoiceDetectionActivity extends KcBaseActivity implements RadioGroup.OnCheckedChangeListener{

	private Button testButton;
	private RadioButton compatibilityRadio,defaultRadio;
	private RadioGroup choiceGroup;
	
	/**
	 * Static accessor returning the given instance's mContext from the base class.
	 */
	public static Activity getActivity(KcVoiceDetectionActivity kcVoiceDetectionActivity){
		return kcVoiceDetectionActivity.mContext;
	}
	private void initViews() {
		choiceGroup=(RadioGroup) findViewById(R.id.kc_seting_voice_choice);
		defaultRadio=(RadioButton) findViewById(R.id.kc_seting_voice_defualt);
		compatibilityRadio=(RadioButton) findViewById(R.id.kc_seting_voice_compatibility);
		testButton=(Button) findViewById(R.id.kc_seting_voice_btn);
		
		choiceGroup.setOnCheckedChangeListener(this);
		testButton.setOnClickListener(new VoiceTestClickListener(this));
		
	}
	/**
	 * The default button stores false and the compatibility button true; checking a radio in
	 * onStart also runs this, rewriting the same value.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.kc_seting_voice_defualt:		
			PrefUtils.putBoolean(mContext,
					"jkey_dialtestmodelincall", false);
			break;
		case R.id.kc_seting_voice_compatibility:
			PrefUtils.putBoolean(mContext,
					"jkey_dialtestmodelincall", true);
			break;

		default:
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_setting_voice_layout);
		initTitleNavBar();
		showLeftNavaBtn(R.drawable.kc_back);
		mTitleTextView.setText(R.string.account_voice_title);
		initViews();
		KcApplication.getInstance().addActivity(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		boolean compatibilityMode=PrefUtils.getBoolean(mContext,
				"jkey_dialtestmodelincall", false);
		
		// With no stored value the default false checks the default button.
		if(compatibilityMode){
			compatibilityRadio.setChecked(true);
		}else{
			defaultRadio.setChecked(true);
		}
	}
}
