/*
 * Feedback form. initViews attaches a FeedbackTextWatcher to the content box and a
 * FeedbackClickListener to the submit button, and passes this activity to both. The static methods
 * give those listener classes access to private fields and base-class members: views, toast,
 * context, broadcast receiver and progress dialog. The server's answer arrives as a broadcast.
 * handleKcBroadcast closes the progress dialog, parses the JSON in the "msg" extra, clears the
 * content on result "0" and otherwise shows the returned reason.
 */
package com.zalrara.base.activity.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fourcall.R;
import com.gl.v100.CallHelper;
import com.gl.v100.FeedbackClickListener;
import com.gl.v100.FeedbackTextWatcher;
import com.gl.v100.ToastHelper;
import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.application.KcApplication;

import org.json.JSONObject;

/**
 * 描述：意见反馈
 */
public class KcFeedBackActivity extends KcBaseActivity
{
	private EditText contentEditText;

	private EditText qqEditText;

	private TextView inputHintTextView;

	// 意见反馈按钮
	private Button feedbackButton;

	// 供监听器类访问的方法
	public static EditText getQqEditText(KcFeedBackActivity activity)
	{
		return activity.qqEditText;
	}

	/**
	 * Lets a listener install the receiver that will deliver the submit reply through the base
	 * class's broadcast handling.
	 */
	public static void setBroadcastReceiver(KcFeedBackActivity activity, KcBroadcastReceiver receiver)
	{
		activity.kcBroadcastReceiver = receiver;
	}

	public static boolean validateContact(KcFeedBackActivity activity, String contactString)
	{
		return activity.isValidContact(contactString);
	}

	public static ToastHelper getToast(KcFeedBackActivity activity)
	{
		return activity.mToast;
	}

	public static void showLoadingDialog(KcFeedBackActivity activity, String message)
	{
		activity.loadProgressDialog(message);
	}

	public static EditText getContentEditText(KcFeedBackActivity activity)
	{
		return activity.contentEditText;
	}

	public static void unregisterBroadcast(KcFeedBackActivity activity)
	{
		activity.unregisterKcBroadcast();
	}

	public static KcBroadcastReceiver getBroadcastReceiver(KcFeedBackActivity activity)
	{
		return activity.kcBroadcastReceiver;
	}

	public static Activity getActivityContext(KcFeedBackActivity activity)
	{
		return activity.mContext;
	}

	public static TextView getInputHintTextView(KcFeedBackActivity activity)
	{
		return activity.inputHintTextView;
	}

	/** 初始化xml各控件 */
	private void initViews()
	{
		qqEditText = (EditText) findViewById(R.id.yx_qq_et);

		inputHintTextView = (TextView) findViewById(R.id.input_hint_tv);

		contentEditText = (EditText) findViewById(R.id.content_et);

		feedbackButton = (Button) findViewById(R.id.feedback_btn);
		contentEditText.addTextChangedListener(new FeedbackTextWatcher(this, null));

		feedbackButton.setOnClickListener(new FeedbackClickListener(this, null));
		// Initial counter text, showing 200 left; Html.fromHtml renders the number in its own
		// color.
		inputHintTextView.setText(Html.fromHtml("还剩<font color='#FF8237'>200</font>字"));
	}

	/**
	 * 描述：广播的处理
	 */
	@Override
	protected void handleKcBroadcast(Context context, Intent intent)
	{
		super.handleKcBroadcast(context, intent);
		// 解析消息
		dismissProgressDialog();
		// A null or non-JSON "msg", or a missing "result" or "reason" key, throws inside the try
		// and ends in the generic failure toast.
		String responseMsg = intent.getStringExtra("msg");
		try
		{
			JSONObject jo = new JSONObject(responseMsg);
			String code = jo.getString("result");
			if (code.equals("0"))
			{
				// On success only the content is cleared; the contact box keeps its value.
				contentEditText.setText(null);
				mToast.show("提交成功！！", Toast.LENGTH_SHORT);
			}
			else
			{
				// For "-99" the decision goes to CallHelper.handleTokenInvalid. A false result
				// returns with no toast; a true result falls through to show the server's reason.
				if (code.equals("-99"))
				{
					dismissProgressDialog();
					if (!CallHelper.handleTokenInvalid(mContext))
					{
						return;
					}
				}
				mToast.show(jo.getString("reason"), Toast.LENGTH_SHORT);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mToast.show("提交失败，请稍后再试！！", Toast.LENGTH_SHORT);
		}
	}

	private boolean isValidContact(String contactString)
	{
		// All spaces are removed first, so "123 456" is checked as "123456" and passes the number
		// test.
		String contactInfo = contactString.replaceAll(" ", "");// 剔除所有的空格
		if (isQqNumber(contactInfo) || isEmail(contactInfo))
		{
			return true;
		}
		return false;
	}

	// 验证邮箱的正则表达式
	private boolean isEmail(String email)
	{
		// Word characters, then "@", then word characters, a dot, then word characters.
		return email.matches("[\\w]+@[\\w]+\\.[\\w]+");
	}

	// 验证QQ号码的正则表达式
	private boolean isQqNumber(String qqnumber)
	{
		// The whole string must be 5 to 12 digits: "1234" fails, "12345" passes, "12a45" fails.
		return qqnumber.matches("[0-9]{5,12}");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_course_opinion_ticking);
		initTitleNavBar();
		mTitleTextView.setText(R.string.course_opinion_tickling);
		showLeftNavaBtn(R.drawable.kc_back);
		initViews();
		KcApplication.getInstance().addActivity(this);
	}
}
