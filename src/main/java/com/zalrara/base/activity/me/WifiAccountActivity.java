/*
 * Shows whether VIP is active, using the stored "VipValidtime" and CallHelper.isTimeValid,
 * together with the stored total balance. One button, labelled open or renew by the same check,
 * hands off to CallHelper.openAction.
 */
package com.zalrara.base.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fourcall.R;
import com.gl.v100.CallHelper;
import com.gl.v100.PrefUtils;
import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.application.KcApplication;

/** VIP特权 ("feiin" brand): the stored VIP state and the service's VIP page. */
public class WifiAccountActivity extends KcBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_wifi_account_layout);
		initTitleNavBar();
		mTitleTextView.setText("VIP特权");
		showLeftNavaBtn(R.drawable.kc_back);
		String vip = PrefUtils.getString(mContext, "VipValidtime");
		// An empty stored value means no VIP; otherwise validity is decided by
		// CallHelper.isTimeValid.
		boolean valid = vip.length() > 0 && CallHelper.isTimeValid(vip);
		((TextView) findViewById(R.id.wifi_vip_state)).setText(valid ? "已开通，有效期至 " + vip : "未开通");
		((TextView) findViewById(R.id.wifi_vip_balance)).setText("余额: " + PrefUtils.getString(mContext, "total_balance") + "元");
		Button open = (Button) findViewById(R.id.wifi_vip_open);
		open.setText(valid ? "续费VIP" : "开通VIP");
		open.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Whether VIP is active or not, the button triggers the same action "3005".
				CallHelper.openAction("3005", mContext);
			}
		});
		KcApplication.getInstance().addActivity(this);
	}
}
