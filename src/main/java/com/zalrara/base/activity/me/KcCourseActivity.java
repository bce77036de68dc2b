/*
 * Settings screen with four tappable rows. onCreate inflates the layout, sets the title and back
 * button, then calls initViews, which makes this activity the click listener of every row. onClick
 * routes by view id. The first row opens SlideActivity in course mode, and two rows pass a code to
 * CallHelper.openAction. The last row builds signed request parameters and opens
 * WeiboShareWebViewActivity on the stored feedback URL.
 */
package com.zalrara.base.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.fourcall.R;
import com.gl.v100.PasswordCodec;
import com.gl.v100.CallHelper;
import com.gl.v100.AppConfig;
import com.gl.v100.PrefUtils;
import com.gl.v100.RequestManager;
import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.application.KcApplication;
import com.zalrara.netphone.SlideActivity;
import com.zalrara.weibo.WeiboShareWebViewActivity;

import java.util.Hashtable;

/**
 * 功能、资费说明
 */
public class KcCourseActivity extends KcBaseActivity implements OnClickListener
{
	private RelativeLayout senseLayout;
	private RelativeLayout tariffLayout;
	private RelativeLayout helpLayout;
	private RelativeLayout opinionTicklingLayout;

	/**
	 * Must run after setContentView, because findViewById searches the inflated layout; a row
	 * missing from it would leave its field null and the setOnClickListener call would throw.
	 */
	private void initViews()
	{
		senseLayout = (RelativeLayout) findViewById(R.id.course_sense_layout);
		tariffLayout = (RelativeLayout) findViewById(R.id.course_tariff_layout);
		helpLayout = (RelativeLayout) findViewById(R.id.course_help_layout);
		opinionTicklingLayout = (RelativeLayout) findViewById(R.id.course_opinion_tickling_layout);

		senseLayout.setOnClickListener(this);
		tariffLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		opinionTicklingLayout.setOnClickListener(this);
	}

	@Override
	protected void handleBaseMessage(Message msg)
	{
		super.handleBaseMessage(msg);
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent)
	{
		super.handleKcBroadcast(context, intent);
	}

	@Override
	public void onClick(View v)
	{
		// A tap that CallHelper.isFastDoubleClick flags is dropped entirely, so a quick second tap
		// cannot start a second screen.
		if (!CallHelper.isFastDoubleClick())
		{
			switch (v.getId())
			{
			// 功能介绍: the intro slides in course mode
			case R.id.course_sense_layout:
				startActivity(new Intent(mContext, SlideActivity.class).putExtra("isCourse", true));
				break;
			case R.id.course_tariff_layout:
				CallHelper.openAction("3015", mContext);
				break;
			case R.id.course_help_layout:
				CallHelper.openAction("3019", mContext);
				break;
			case R.id.course_opinion_tickling_layout:
				Intent intent = new Intent();
				// Feedback page address saved in preferences; it becomes the third entry of the
				// AboutBusiness array below.
				String feedBackUrl = PrefUtils.getString(mContext, PrefUtils.KEY_FEEDBACK_URL);
				Hashtable<String, String> valuesHt = new Hashtable<String, String>();
				// 请求参数的拼接
				valuesHt.put("bid", AppConfig.brandId);
				valuesHt.put("ptype", Build.MODEL);
				valuesHt.put("bid", AppConfig.brandId);
				// The stored password goes through PasswordCodec before it is added to the
				// parameters.
				String password = PasswordCodec.encode(PrefUtils.getString(mContext, "PREFS_PASSWORD_OF_KC"));
				valuesHt.put("pwd", password);
				// The signed parameters, password included, go in the POST body, not in the
				// page address.
				intent.putExtra("postData", RequestManager.getInstance().buildSignedParams(mContext, valuesHt, "key"));

				// AboutBusiness carries three strings: the title from R.string.fankui, an empty
				// second entry, and the feedback URL.
				intent.putExtra("AboutBusiness", new String[]{mContext.getString(R.string.fankui), "", feedBackUrl});
				intent.setClass(mContext, WeiboShareWebViewActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_course_layout);
		initTitleNavBar();
		mTitleTextView.setText(R.string.my_tv5);
		showLeftNavaBtn(R.drawable.kc_back);
		initViews();
		// Registers this screen in the application's activity list, as the other screens here do.
		KcApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
