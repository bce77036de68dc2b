/*
 * Lets the user pick a calling mode by radio button and stores the choice in two string
 * preferences that the settings screen also reads. onStart restores the checked button from those
 * preferences, and onCheckedChanged writes them whenever the check changes.
 */
package com.zalrara.base.activity.setting;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fourcall.R;
import com.gl.v100.PrefUtils;
import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.application.KcApplication;

public class KcCallTypeSetingActivity extends KcBaseActivity implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup callSettingGroup;
	private RadioButton backRadio;
	private RadioButton softRadio;
	private RadioButton canRadio;
	private RadioButton handRadio;
	
	/**
	 * Each non-hand button writes its own userDialValue (back "3", soft "1", can "2") and resets
	 * hand_userdialvalue to "0"; the hand button sets only hand_userdialvalue to "1", so the
	 * earlier userDialValue survives and applies again once another button is chosen.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_call_back:
			PrefUtils.putString(mContext, "userDialValue", "3");
			PrefUtils.putString(mContext, "hand_userdialvalue", "0");
			break;
		case R.id.rb_call_soft:
			PrefUtils.putString(mContext, "userDialValue", "1");
			PrefUtils.putString(mContext, "hand_userdialvalue", "0");
			break;
		case R.id.rb_call_can:
			PrefUtils.putString(mContext, "userDialValue", "2");
			PrefUtils.putString(mContext, "hand_userdialvalue", "0");
			break;
		case R.id.rb_call_hand:
			PrefUtils.putString(mContext, "hand_userdialvalue", "1");
			break;
			
		default:
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_setting_calltype);
		initTitleNavBar();
		showLeftNavaBtn(R.drawable.kc_back);
		mTitleTextView.setText(R.string.seting_calltyp_title);
		callSettingGroup = (RadioGroup) findViewById(R.id.rg_call_setting);
		backRadio = (RadioButton) findViewById(R.id.rb_call_back);
		softRadio = (RadioButton) findViewById(R.id.rb_call_soft);
		canRadio = (RadioButton) findViewById(R.id.rb_call_can);
		handRadio =(RadioButton) findViewById(R.id.rb_call_hand);
		callSettingGroup.setOnCheckedChangeListener(this);
		KcApplication.getInstance().addActivity(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Defaults "0" and "3" mean a fresh install checks the back button; the hand flag wins
		// over userDialValue, and a stored value outside 1 to 3 leaves no button checked.
		String isHandCall = PrefUtils.getString(mContext, "hand_userdialvalue", "0");
		String userDialValue = PrefUtils.getString(mContext, "userDialValue","3");
		if ("1".equals(isHandCall)) {
			handRadio.setChecked(true);
		} else {
			if ("1".equals(userDialValue)) {
				softRadio.setChecked(true);
			} else if ("2".equals(userDialValue)) {
				canRadio.setChecked(true);
			}else if ("3".equals(userDialValue)) {
				backRadio.setChecked(true);
			}
		}
	}
	
}
