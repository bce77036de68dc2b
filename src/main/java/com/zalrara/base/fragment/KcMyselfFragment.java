/*
 * Builds the account-menu screen. onCreateView inflates the layout, then onActivityCreated does
 * the setup in order: it looks up the views, creates a badge on the right nav button, registers
 * two broadcast receivers, requests the bounty count, shows or hides the free-money row from
 * stored flags and wires every row to onClick. onClick picks an action by view id, and most rows
 * are gated by a login check. handleMessage toggles the invite red dot. onResume re-evaluates the
 * badge, and onDestroy unregisters the receivers that onActivityCreated registered.
 */
package com.zalrara.base.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fourcall.R;
import com.gl.v100.CallHelper;
import com.gl.v100.CallLogManager;
import com.gl.v100.NetworkUtils;
import com.gl.v100.PathConfig;
import com.gl.v100.PrefUtils;
import com.gl.v100.RequestManager;
import com.gl.v100.StatsHelper;
import com.gl.v100.RedDotReceiver;
import com.gl.v100.InviteNumberReceiver;
import com.elrivik.freemoney.activity.KcFreeMoneyActivity;
import com.zalrara.base.activity.me.KcAccountActivity;
import com.zalrara.base.activity.me.KcCourseActivity;
import com.zalrara.base.activity.me.KcInviteActivity;
import com.zalrara.base.activity.me.KcMakeMoneyActivity;
import com.zalrara.base.activity.setting.KcSetingActivity;
import com.zalrara.base.util.BadgeView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class KcMyselfFragment extends KcBaseFragment  implements View.OnClickListener {
	
    private View rootView;
	private RelativeLayout myAccountLayout; //我的帐户
    private RelativeLayout freeMoneyLayout; //免费领钱
    private RelativeLayout inviteFriendsLayout; //邀请好友
    private RelativeLayout makeCallsLayout;//赚钱
    private RelativeLayout myActivitiesLayout; //我的活动
    private RelativeLayout smallKcLayout;//小课堂
    private RelativeLayout kcSettingLayout;//设置
    private ImageView redDot;//小红点
	/**
	 * Static, so it holds the view from whichever instance ran onActivityCreated last, and it can
	 * be reached without a fragment reference.
	 */
	public static ImageView yellowDot;//黄点
	private TextView upgradeText;//升级提示
    public BadgeView badgeView = null;
    private ImageView freeMoneyNew;
	private TextView freeMoneyTitle;
	/**
	 * Both receivers are built with this fragment when it is constructed, registered in
	 * onActivityCreated and unregistered in onDestroy.
	 */
	private BroadcastReceiver redDotReceiver=new RedDotReceiver(this);
	private BroadcastReceiver inviteNumberReceiver=new InviteNumberReceiver(this);

	/**
	 * Refreshes the badge first. It then shows the upgrade hint only when the stored upgrade URL
	 * is longer than five characters: a 6-character value shows it, while an empty or 5-character
	 * value hides it. It needs badgeView and upgradeText to be assigned already.
	 */
	private void refreshUpgradeHint(){
		refreshBadge();
		if(PrefUtils.getString(activity, "JKey_UpgradeUrl").length()>5){
			upgradeText.setVisibility(View.VISIBLE);
		}else{
			upgradeText.setVisibility(View.GONE);
		}
	}
	/**
	 * The show branch uses badgeView directly, so this is only called once onActivityCreated has
	 * created it; the hide branch tolerates a null badge.
	 */
	private void refreshBadge(){
		if(NetworkUtils.shouldShowBadge(activity)==true){
			badgeView.show();
		}else{
			if(badgeView!=null){
				badgeView.hide();
			}
		}
	}

	 @Override  
    public void handleMessage(Message msg) {  
        super.handleMessage(msg);  
        // Code 200 shows the invite red dot and 201 hides it; any other code gets only the base
        // class handling.
        switch (msg.what) {
		case 200:	
			redDot.setVisibility(View.VISIBLE);
			break;
		case 201:
			redDot.setVisibility(View.GONE);
			break;
		}
    }
	@Override
	public void onReady() {
		if(CallHelper.checkLogin(activity.getResources()
				.getString(R.string.recommend_friends_prompt), activity)){
			CallHelper.openAction("3010",activity);
			if(badgeView!=null){
				badgeView.hide();
			}
		}
	}
    @Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// getView() returns the view built in onCreateView, which the fragment lifecycle runs
		// before this method.
		rootView = getView();
		initTitleViews(rootView);
		setRightNavIcon(R.drawable.right_speaker);
		// The badge anchors to rightNavButton, so it is created only after the title views and
		// right icon are set up.
		badgeView=new BadgeView(activity,rightNavButton);
		Drawable d = getResources().getDrawable( R.drawable.kc_red_dot);
		// setCompoundDrawables draws using the drawable's bounds, so the bounds are set to its
		// minimum size first; without them the dot would not appear.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		badgeView.setCompoundDrawables(d, null, null, null);
		badgeView.setBackgroundResource(android.R.color.transparent);
		badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		IntentFilter intent_filter = new IntentFilter();
		intent_filter.addAction("com.zalrara.action.invite.number");
        // Both receivers are registered before the request goes out, and the request's last
        // argument is the same action string the invite receiver listens for.
        activity.registerReceiver(inviteNumberReceiver, intent_filter);
		activity.registerReceiver(redDotReceiver, new IntentFilter("action_my_show_red"));
		RequestManager.getInstance().request(activity, "/bounty/count", "uid", null, "com.zalrara.action.invite.number");
		titleText.setText(R.string.tab_myself);
		myAccountLayout = (RelativeLayout) rootView.findViewById(R.id.rl_my_account);
		freeMoneyTitle = (TextView) rootView.findViewById(R.id.rl_my_freemoney_titile);
		freeMoneyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_my_freeMoney);
		// The row shows only when the stored flag is exactly "yes". freeMoneyNew is looked up only
		// in this branch, and otherwise the row stays GONE, so its click case cannot run with
		// freeMoneyNew unassigned.
		if(PrefUtils.getString(activity,"jkey_freemoney_show").equals("yes")) {
			freeMoneyTitle.setText(PrefUtils.getString(activity,"jkey_freemoney_title"));
			freeMoneyNew = (ImageView) rootView.findViewById(R.id.iv_freemoney_new);
			freeMoneyNew.setVisibility(View.VISIBLE);
			freeMoneyLayout.setVisibility(View.VISIBLE);
		} else {
			freeMoneyLayout.setVisibility(View.GONE);
		}
		inviteFriendsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_invite_friends);
		makeCallsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_make_calls);
		myActivitiesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_my_activities);
		smallKcLayout = (RelativeLayout) rootView.findViewById(R.id.rl_small_kc);
		kcSettingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_kc_setting);
		redDot = (ImageView) rootView.findViewById(R.id.iv_red_dot);
		yellowDot = (ImageView) rootView.findViewById(R.id.iv_yellow_new);
		upgradeText=(TextView) rootView.findViewById(R.id.iv_upgrade);
		// Placed after badgeView and upgradeText are assigned, because it uses both.
		refreshUpgradeHint();

		myAccountLayout.setOnClickListener(this);
		freeMoneyLayout.setOnClickListener(this);
		inviteFriendsLayout.setOnClickListener(this);
		makeCallsLayout.setOnClickListener(this);
		myActivitiesLayout.setOnClickListener(this);
		smallKcLayout.setOnClickListener(this);
		kcSettingLayout.setOnClickListener(this);
		
		// After the listeners are set, this checks network state and refreshes call records,
		// uploading them only when CallHelper allows it. It then passes the path from a PathConfig
		// built with true to CallHelper.checkPath.
		NetworkUtils.checkState(this.activity);
		CallLogManager.getInstance().refreshRecords(activity);

		if(CallHelper.canUploadRecords(activity)){
			CallLogManager.getInstance().uploadRecords(activity);
		}

		PathConfig PATH_CONFIG = new PathConfig(true);
		File MEDIA_PATH = new File(PATH_CONFIG.path);

		CallHelper.checkPath(MEDIA_PATH);
	}

	@Override
	public void onClick(View v) {
		// A tap that CallHelper treats as a fast double click is dropped, so repeated taps are
		// ignored.
		if(CallHelper.isFastDoubleClick()){
			return;
		}
		Intent intent;
		// Most rows open their screen only after a login check with a row-specific prompt, while
		// the course and settings rows skip the check. Account and invite send their analytics
		// event regardless of login, activities sends it only on success, and make-calls sends it
		// before the check.
		switch (v.getId()) {
		case R.id.rl_my_account:
			if(CallHelper.checkLogin(activity.getResources().getString(
					R.string.login_prompt2), activity)){
				launchActivityClass(getActivity(), KcAccountActivity.class);
			}
			MobclickAgent.onEvent(activity, "Wo_Accout");
			break;
		case R.id.rl_my_freeMoney:
			if(CallHelper.checkLogin(activity.getResources().getString(
					R.string.login_prompt2), activity)){
				// Entering free money hides its "new" marker.
				freeMoneyNew.setVisibility(View.INVISIBLE);
				launchActivityClass(getActivity(), KcFreeMoneyActivity.class);
			}
			break;
		case R.id.rl_invite_friends:
			if(CallHelper.checkLogin(activity.getResources()
					.getString(R.string.recommend_friends_prompt), activity)){
				launchActivityClass(getActivity(), KcInviteActivity.class);
				// Entering the invite screen clears the red dot that handleMessage code 200 turned
				// on.
				if(redDot.getVisibility()==View.VISIBLE){
					redDot.setVisibility(View.GONE);
				}
			}
			MobclickAgent.onEvent(activity, "Wo_Invite");
			break;
		case R.id.rl_make_calls:
			MobclickAgent.onEvent(activity, "Ent_Wanzhuan");
			if(CallHelper.checkLogin(activity.getResources()
					.getString(R.string.login_prompt1), activity)){
				launchActivityClass(getActivity(), KcMakeMoneyActivity.class);
				// Reports the current time in whole seconds; for example, 12345678 ms becomes
				// "12345".
				StatsHelper.report(3000, "001",
						String.valueOf((System.currentTimeMillis() / 1000)), "0", activity);
			}
			break;
		case R.id.rl_my_activities:
			if(CallHelper.checkLogin(activity.getResources()
					.getString(R.string.login_prompt), activity)){
				CallHelper.openAction("4002",activity);
				MobclickAgent.onEvent(activity, "Pro_EventInfo");
			}
			break;
		case R.id.rl_small_kc:
			MobclickAgent.onEvent(activity, "Wo_WanzhuanKC");
			launchActivityClass(getActivity(), KcCourseActivity.class);
			break;
		case R.id.rl_kc_setting:
			intent = new Intent(activity, KcSetingActivity.class);
			startActivity(intent);
			MobclickAgent.onEvent(activity, "Set_Setting");
			break;
		default:
			break;
		}
	}
	
	public KcMyselfFragment() {
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
    	// Passing false keeps the inflater from adding the view to container, since the fragment
    	// manager attaches the returned view itself.
    	return inflater.inflate(R.layout.fragment_myself, container, false /* attach to root */);
    }


    @Override
    public void onDestroy() {
    	// Unregisters from the same activity used for registration; the null checks always pass
    	// because both fields are assigned at construction and never reset.
    	super.onDestroy();
        if(inviteNumberReceiver!=null){
            activity.unregisterReceiver(inviteNumberReceiver);
        }
		if(redDotReceiver!=null){
			activity.unregisterReceiver(redDotReceiver);
		}
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// Re-evaluates the badge on every resume; onActivityCreated has already created badgeView
    	// by then.
    	refreshBadge();
    }
}
