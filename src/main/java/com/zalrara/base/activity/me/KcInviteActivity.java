/*
 * Invite screen. onCreate reads the total invite count and the count saved on the previous visit,
 * then stores the total as the new old count. It lights one numbered badge per invite and animates
 * only the badges past the old count. The last new badge's animation gets an
 * InviteAnimationListener bound to this activity; startRewardAnimation is the public entry to
 * showRewardLayout, which slides in the reward tier for the count. With no new invites the reward
 * appears directly. The share dialog from createDialog sends taps to onClick, which closes it and
 * starts an invite or share.
 */
package com.zalrara.base.activity.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fourcall.R;
import com.gl.v100.CallHelper;
import com.gl.v100.AppState;
import com.gl.v100.InviteAnimationListener;
import com.gl.v100.InviteButtonListener;
import com.gl.v100.PrefUtils;
import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.activity.KcMsgInviteActivity;
import com.zalrara.base.application.KcApplication;
import com.zalrara.weibo.WeiboShareWebViewActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 描述：我的邀请
 */
public class KcInviteActivity extends KcBaseActivity implements OnClickListener, IWXAPIEventHandler
{

	/**
	 * 邀请人数
	 */
	private int inviteNumber;
	/**
	 * Count saved on the previous visit; badges with an index below it light without animation.
	 */
	private int oldInviteNumber;
	/**
	 * 内容
	 */
	private TextView inviteContent;
	/**
	 * 推荐有礼图标
	 */
	private LinearLayout inviteLayout1,inviteLayout3,inviteLayout6,inviteLayout10;

	/**
	 * 邀请按钮
	 */
	private Button inviteButton;

	private Dialog dialog;

	private View dialogView = null;

	/**
	 * scaleAnimation is replaced for each new badge, so after the loop it holds the last new
	 * badge's animation.
	 */
	private Animation scaleAnimation, slideInAnimation, showAnimation;

	/**
	 * Public static entry to the private showRewardLayout, for use from outside this class.
	 */
	public static void startRewardAnimation(KcInviteActivity activity)
	{
		activity.showRewardLayout();
	}

	/**
	 * 初始化控件
	 */
	public void initViews()
	{
		inviteLayout1 = (LinearLayout) findViewById(R.id.ll_invite_have_number1);
		inviteLayout3 = (LinearLayout) findViewById(R.id.ll_invite_have_number3);
		inviteLayout6 = (LinearLayout) findViewById(R.id.ll_invite_have_number6);
		inviteLayout10 = (LinearLayout) findViewById(R.id.ll_invite_have_number10);
		inviteContent = (TextView) findViewById(R.id.tv_invite_content);
		inviteContent.setText(Html.fromHtml(PrefUtils.getString(mContext, "friend_detail", "")));
		inviteButton = (Button) findViewById(R.id.btn_invite);
		inviteButton.setOnClickListener(new InviteButtonListener(this));
		highlightNumbers();
	}

	/**
	 * 点亮已受邀好友数背景
	 */
	private void highlightNumbers()
	{
		// Badge i+1 is found by the resource name "tv_invite_number"+(i+1). A missing badge gives
		// null, and the resulting exception ends the loop in the catch. Example: inviteNumber 4,
		// oldInviteNumber 2 lights badges 1 to 4 and animates 3 and 4.
		int i;
		try
		{
			for (i = 0; i < inviteNumber; i++)
			{
				TextView textView = (TextView) findViewById(getResources().getIdentifier("tv_invite_number" + (i + 1),
						"id", mContext.getPackageName()));
				textView.setBackgroundResource(R.drawable.invite_number_blue_bg);
				textView.setTextColor(0xffffffff);
				if (i >= oldInviteNumber)
				{
					scaleAnimation = new ScaleAnimation(1.4f, 1.0f, 1.4f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5F);
					// Duration grows with position: (i+1)*300/2 gives 150 ms for the first badge
					// and 600 ms for the fourth, so later badges settle last.
					scaleAnimation.setDuration((i + 1) * 300 / 2);// 动画持续时间
					textView.startAnimation(scaleAnimation);

					// The listener goes only on the last badge, and only when that badge is new.
					if (i == inviteNumber - 1)
					{
						scaleAnimation.setAnimationListener(new InviteAnimationListener(this));
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * 显示点亮奖励图标，播放动画
	 */
	private void showRewardLayout(){
		
		// Slides up from one screen height below into place over 500 ms.
		slideInAnimation = new TranslateAnimation(0, 0, AppState.screenHeight, 0);
		slideInAnimation.setDuration(500);
		
		// Tiers: 0 to 2 invites show the first layout, 3 to 5 the second, 6 to 9 the third, and 10
		// or more the last; exactly one is shown.
		if(inviteNumber<3){
			inviteLayout1.startAnimation(slideInAnimation);
			inviteLayout1.setVisibility(View.VISIBLE);
		}else if(inviteNumber<6){
			inviteLayout3.startAnimation(slideInAnimation);
			inviteLayout3.setVisibility(View.VISIBLE);
		}else if(inviteNumber<10){
			inviteLayout6.startAnimation(slideInAnimation);
			inviteLayout6.setVisibility(View.VISIBLE);
		}else if(inviteNumber>=10){
			inviteLayout10.startAnimation(slideInAnimation);
			inviteLayout10.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the share dialog and the slide-in animation that toggleDialog(true) needs, so this
	 * must run before the dialog is shown; onCreate does it.
	 */
	private View createDialog()
	{
		dialog = new Dialog(mContext, R.style.CommonDialogStyle);
		View view = View.inflate(mContext, R.layout.invite_dlog, null);

		view.findViewById(R.id.tv_message).setOnClickListener(this);
		view.findViewById(R.id.tv_weixin).setOnClickListener(this);
		view.findViewById(R.id.tv_friends).setOnClickListener(this);
		view.findViewById(R.id.tv_qq).setOnClickListener(this);
		view.findViewById(R.id.tv_fice).setOnClickListener(this);
		view.findViewById(R.id.tv_sina).setOnClickListener(this);
		view.findViewById(R.id.btn_wait).setOnClickListener(this);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Top gravity with a y offset makes the 417.5 dp tall window end at the screen bottom.
		// Example: density 2 and height 1920 give height 835 and y 1085.
		window.setGravity(Gravity.TOP);
		wl.x = 0;
		wl.y = AppState.screenHeight - (int) (AppState.density.floatValue() * 417.5);
		wl.width = AppState.screenWidth;
		wl.height = (int) (AppState.density.floatValue() * 417.5);
		wl.alpha = 1.0f;
		window.setAttributes(wl);
		showAnimation = new TranslateAnimation(0, 0, AppState.screenHeight, 0);
		showAnimation.setDuration(500);
		return view;
	}

	public void toggleDialog(boolean show)
	{
		if (show)
		{
			dialogView.startAnimation(showAnimation);
			dialog.show();
		}
		else
		{
			// Hiding checks for null and isShowing, so it does nothing before the dialog exists or
			// while it is closed.
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
	}

	@Override
	protected void handleBaseMessage(Message msg)
	{
		super.handleBaseMessage(msg);
		switch (msg.what)
		{
			default:
				break;
		}
	}

	@Override
	public void onClick(View v)
	{
		if (!CallHelper.isFastDoubleClick())
		{
			// The dialog is closed for every tap. Ids with no case, such as btn_wait, only close
			// it.
			toggleDialog(false);
			switch (v.getId())
			{
				case R.id.tv_message:
					startActivity(mContext, KcMsgInviteActivity.class);
					break;
				case R.id.tv_weixin:
					// 分享到微信好友
					CallHelper.shareToWeixin(mContext,
							PrefUtils.getString(KcApplication.getContext(), "weixin_share_content", ""),
							CallHelper.loadShareImage(PrefUtils.getString(KcApplication.getContext(), "WEIXIN_SHARE_IMAGE_LOCAL_URL")), "");
					break;
				case R.id.tv_friends:
					// 分享到微信朋友圈
					CallHelper.shareToWeixin(mContext,
							PrefUtils.getString(KcApplication.getContext(), "weixinquan_share_content", ""),
							CallHelper.loadShareImage(PrefUtils.getString(KcApplication.getContext(), "WEIXIN_SHARE_IMAGE_LOCAL_URL")),
							"weixinquan");
					break;
				case R.id.tv_qq:
					// 分享到QQ好友
					CallHelper.shareToQq(mContext,
							PrefUtils.getString(KcApplication.getContext(), "qqdx_share_content", ""), "", false);
					break;
				case R.id.tv_fice:
					// 分享到微博(调用分享二维码接口)
					Intent intent = new Intent();
					// Three strings: the title from invite_text5, an empty entry, and the stored
					// tdcode share content.
					intent.putExtra("AboutBusiness", new String[] {
							getString(R.string.invite_text5), "",
							PrefUtils.getString(KcApplication.getContext(), "tdcode_share_content") });
					intent.setClass(mContext, WeiboShareWebViewActivity.class);
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_invite_activity);
		initTitleNavBar();
		mTitleTextView.setText(getResources().getString(R.string.my_tv2));
		showLeftNavaBtn(R.drawable.kc_back);
		//总的邀请的人数
		inviteNumber  = Integer.parseInt(PrefUtils.getString(mContext,"jkey_invite_number","0"));
		oldInviteNumber = PrefUtils.getInt(mContext,"jkey_invite_old_number",0);
		
		// The total is saved as the old count before the badges are drawn, so the next visit
		// animates only invites added after this one.
		PrefUtils.putInt(mContext,"jkey_invite_old_number",inviteNumber);
		initViews();
		dialogView = createDialog();
		// With zero invites no badge lights and no reward is shown.
		if(inviteNumber>0){
			// With no new invites (or a count lower than the stored one) there is no number
			// animation to trigger the reward, so it is shown directly. New invites show it
			// through the animation listener instead.
			if(inviteNumber<=oldInviteNumber){
				showRewardLayout();
			}
		}
		KcApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onReq(BaseReq req)
	{
		// Shows the raw request type in a long toast.
		mToast.show("req.getType() = " + req.getType(), Toast.LENGTH_LONG);
	}

	@Override
	public void onResp(BaseResp resp)
	{
		// Shows the raw response error code in a long toast.
		mToast.show("resp.errCode = " + resp.errCode, Toast.LENGTH_LONG);
	}

	@Override
	protected void onResume()
	{
		// Fills in AppState's screen size when it is still 0, before the base onResume runs.
		if (AppState.screenWidth == 0)
		{
			// 读取屏幕大小
			CallHelper.initScreenSize(this);
		}
		super.onResume();
	}
}
