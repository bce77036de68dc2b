/*
 * Shows an about screen with the app version, a service phone number and a service chat number,
 * and turns taps on the two numbers into actions. onCreate sets the layout and title bar before
 * initViews looks up the views, so the layout must be in place first. A phone tap opens a dialog
 * with two dial listeners, and a chat-number tap copies the number to the clipboard and tries to
 * open a chat URI.
 */
package com.zalrara.base.activity.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fourcall.R;
import com.gl.v100.AppConfig;
import com.gl.v100.CallHelper;
import com.gl.v100.DialBackListener;
import com.gl.v100.DialCallListener;
import com.gl.v100.PrefUtils;
import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.application.KcApplication;

public class KcAboutActivity extends KcBaseActivity implements View.OnClickListener{

	private TextView serverPhoneText;
	private TextView serverQqText;
	private TextView versionText;
	
	/**
	 * Value read from the "service_phone" preference; it is the number both dial listeners receive
	 * on a phone tap.
	 */
	private String serverPhone;
	/**
	 * Static accessor returning the given instance's mContext from the base class.
	 */
	public static Activity getActivity(KcAboutActivity activity){
		return activity.mContext;
	}
	private void initViews() {
		
		serverPhoneText=(TextView) findViewById(R.id.kc_about_server_phone);
		serverQqText=(TextView) findViewById(R.id.kc_about_server_qq);
		versionText=(TextView) findViewById(R.id.kc_vesion);
		
		versionText.setText(getVersionInfo());
		serverPhone = PrefUtils.getString(mContext,"service_phone");
		serverQqText.setText(AppConfig.serviceQq);
		// fall back to the built-in hotline when none is stored
		if(serverPhone.length()>0){
			serverPhoneText.setText(serverPhone);
		}else{
			serverPhoneText.setText(AppConfig.servicePhone);
		}
	
		serverPhoneText.setOnClickListener(this);
		serverQqText.setOnClickListener(this);
		
	}
	/**
	 * Prefixes the package's versionName with the version_numer string; any exception while
	 * reading package info yields the version_unkown string instead, so text is always returned.
	 */
	public String getVersionInfo() {
		String versionInfo = "";
		try {
			String versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			versionInfo = getString(R.string.version_numer) + versionName;

		} catch (Exception e) {
			e.printStackTrace();
			versionInfo = getString(R.string.version_unkown);
		}
		return versionInfo;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kc_about_server_phone:
			showYesNoDialog(getResources().getString(R.string.prompt), "您可以选择"+AppConfig.appName+"高清电话或本地手机拨打客服热线", AppConfig.appName+"拨打", getResources().getString(R.string.phone_call), new DialBackListener(this, serverPhone), new DialCallListener(this, serverPhone), null);
			break;
		case R.id.kc_about_server_qq:				
			CallHelper.copyToClipboard(serverQqText.getText().toString(), mContext);
			String kefuQQ;
			// The URI is built from the text currently shown, which initViews set from
			// AppConfig.serviceQq.
			kefuQQ = "mqqwpa://im/chat?chat_type=wpa&uin="+serverQqText.getText();
			// If no installed app handles the URI, the exception is caught and logged, so the tap
			// only copies the number.
			try {
				startActivity(new Intent("android.intent.action.VIEW", Uri.parse(kefuQQ)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_seting_about_layout);
		initTitleNavBar();
		showLeftNavaBtn(R.drawable.kc_back);
		mTitleTextView.setText(R.string.about_title);
		initViews();
		KcApplication.getInstance().addActivity(this);
	}
}
