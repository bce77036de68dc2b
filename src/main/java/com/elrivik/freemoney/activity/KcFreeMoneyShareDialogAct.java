/*
 * Hosts a bottom-anchored share dialog with SMS, WeChat and cancel choices; the text to share
 * arrives as the "freeMoney" intent extra. The activity's own content is an invisible view, so
 * only the dialog is seen. Choosing an option, cancelling the dialog or destroying the activity
 * all end in finish or onDestroy, and both dismiss the dialog. buildDialog must run before
 * setDialogVisible(true), since it creates the dialog, its view and the slide-in animation.
 */
package com.elrivik.freemoney.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.fourcall.R;
import com.gl.v100.CallHelper;
import com.gl.v100.AppState;
import com.gl.v100.PrefUtils;
import com.zalrara.base.application.KcApplication;

/**
 * 免费赚钱-分享对话框
 */
public class KcFreeMoneyShareDialogAct extends Activity implements
		View.OnClickListener {

	private Context context;
	private String shareContent;
	private Animation slideInAnimation;
	private Dialog dialog;
	private View dialogView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// May be null if the extra is missing; it is passed to the share calls as is.
		shareContent = getIntent().getStringExtra("freeMoney");
		dialogView = buildDialog();
		setDialogVisible(true);
		// An invisible TextView as content keeps anything from showing behind the dialog.
		TextView tv = new TextView(this);
		tv.setVisibility(View.INVISIBLE);
		setContentView(tv);
	}

	private View buildDialog() {
		dialog = new Dialog(context, R.style.CommonDialogStyle);

		dialogView = View.inflate(context, R.layout.freemoney_invite_dlog, null);
		dialogView.findViewById(R.id.freemoney_message).setOnClickListener(this);
		dialogView.findViewById(R.id.freemoney_weixin).setOnClickListener(this);
		dialogView.findViewById(R.id.freemoney_cancel).setOnClickListener(this);

		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		// 点对话框外或返回键取消时，关闭这个透明界面
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				finish();
			}
		});

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// With TOP gravity, y is measured from the top edge. For density 2.0 and screen height
		// 1920, height is 378 and y is 1542, so the dialog's bottom meets the bottom of the
		// screen.
		dialogWindow.setGravity(Gravity.TOP);
		lp.x = 0; // 新位置X坐标
		lp.width = AppState.screenWidth;
		lp.height = (int) (AppState.density * 189.0f);
		lp.y = AppState.screenHeight - lp.height;
		lp.alpha = 1.0f; // 透明度
		dialogWindow.setAttributes(lp);

		// 添加动画
		slideInAnimation = new TranslateAnimation(0, 0, AppState.screenHeight, 0);
		slideInAnimation.setDuration(500);

		return dialogView;
	}

	public void setDialogVisible(boolean visible) {
		if (visible) {
			dialogView.startAnimation(slideInAnimation);
			dialog.show();
		} else {
			// finish, onDestroy and the cancel listener can all reach here, so the check makes
			// later calls do nothing once the dialog is gone.
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	@Override
	public void finish() {
		// Dismissing before the activity ends keeps the dialog from outliving its window.
		setDialogVisible(false);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		setDialogVisible(false);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (CallHelper.isFastDoubleClick())
			return;
		switch (v.getId()) {
		case R.id.freemoney_message:

			// Any exception shows a toast, and finally closes the activity whether or not sharing
			// worked.
			try {
				sendSms(shareContent);
			} catch (Exception e) {
				Toast.makeText(context, "分享失败，请稍后再试", Toast.LENGTH_SHORT).show();
			} finally {
				finish();
			}
			break;
		case R.id.freemoney_weixin:
			try {
				// The share image is loaded from the local path stored under
				// "WEIXIN_SHARE_IMAGE_LOCAL_URL".
				CallHelper.shareToWeixin(this, shareContent,
						CallHelper.loadShareImage(PrefUtils.getString(
								KcApplication.getContext(), "WEIXIN_SHARE_IMAGE_LOCAL_URL")), "");

			} catch (Exception e) {
				Toast.makeText(context, "分享失败，请稍后再试", Toast.LENGTH_SHORT).show();
			} finally {
				finish();
			}
			break;
		case R.id.freemoney_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	private void sendSms(String msg) {
		// An "smsto:" URI with no recipient opens an SMS composer with only the body filled in; if
		// no app handles it, startActivity throws and onClick shows the failure toast.
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", msg);
		startActivity(intent);
	}

}
