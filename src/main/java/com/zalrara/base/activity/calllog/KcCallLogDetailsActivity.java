/*
 * Shows the details of one call-log entry. onCreate reads the launching intent in loadIntentData,
 * which builds a CallLogData and a KcContactItem. It then calls initViews, which fills the title,
 * number, location and record list from the first record. The invite and call buttons act on that
 * first record's number, and the right navigation button opens contact details for contactItem.
 * loadIntentData must run before initViews, which reads callLogData without a null check and sets
 * contactName, the name the call button uses.
 */
package com.zalrara.base.activity.calllog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fourcall.R;
import com.gl.v100.CallLogAdapter;
import com.gl.v100.CallLogData;
import com.gl.v100.CallLogItemClickListener;
import com.gl.v100.CallHelper;
import com.gl.v100.AppConfig;
import com.gl.v100.CallLogRecord;
import com.gl.v100.ContactCache;
import com.gl.v100.Logger;
import com.gl.v100.PrefUtils;
import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.activity.contacts.KcContactsDetailsActivity;
import com.zalrara.base.application.KcApplication;
import com.zalrara.base.item.KcContactItem;
import com.zalrara.base.util.SendNoteObserver;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class KcCallLogDetailsActivity extends KcBaseActivity implements View.OnClickListener{

	/**
	 * Holds the records shown in the list; its first record supplies the title, the displayed
	 * number, the invite target and the call target.
	 */
	private CallLogData callLogData = null;
	private Button inviteButton;
	private Button callButton;
	private ListView contactListView;
	private RelativeLayout callLogLayout;
	private TextView phoneNumberText;
	private TextView localNameText;
	private ListView callLogListView;
	private View line2Layout;
	/**
	 * Either a cached phone contact matched by name and number, or an item built from the call log
	 * or the intent.
	 */
	private KcContactItem contactItem = null;
	/**
	 * Filled only on the contact_type 3 path, from the call logs of every number of the contact.
	 */
	private ArrayList records = null;
	/**
	 * Set in initViews to the first record's name, or to its number when the name is null.
	 */
	private String contactName;
	
	/**
	 * These static accessors return the given instance's fields; mContext comes from the base
	 * activity.
	 */
	public static Activity getActivity(KcCallLogDetailsActivity activity){
		return activity.mContext;
	}
	
	public static CallLogData getCallLogData(KcCallLogDetailsActivity activity){
		return activity.callLogData;
	}
	public static String getContactName(KcCallLogDetailsActivity activity){
		return activity.contactName;
	}
	/**
	 * Opens contact details with contact_type 2 and the current contactItem; if none was resolved
	 * it shows a toast instead.
	 */
	@Override
	protected void HandleRightNavBtn() {
		
		if(contactItem!= null){
			Intent intent = new Intent(KcCallLogDetailsActivity.this, KcContactsDetailsActivity.class);
			intent.putExtra("contact_type", 2);
			intent.putExtra("CONTACTDETAILSDATA",contactItem);
			startActivity(intent);	
		
		}else{
		
			mToast.show("未获到联系人信息",Toast.LENGTH_SHORT);
		}
	
	}
	
	private void loadIntentData() {
		Intent intent = getIntent();
		int type = intent.getIntExtra("contact_type", 0);
		
		// Type 3 carries a parcelable KcContactItem; any other type carries a serialized
		// CallLogData.
		if(type==3){
			contactItem = (KcContactItem) intent.getParcelableExtra("CALLLOGDETAILSDATA");
			if (contactItem != null) {
				records = new ArrayList();
				// A contact with only a single phoneNumber gets it copied into phoneNumbers and
				// locations, so the loop below queries at least that one number.
				if(contactItem.phoneNumbers.size()<=0){
					contactItem.phoneNumbers.add(contactItem.phoneNumber);
					contactItem.locations.add(contactItem.location);
				}
				for(int i=0;i<contactItem.phoneNumbers.size();i++){
					CallLogData numberLog = CallHelper.loadCallLog(contactItem.phoneNumbers.get(i));
					if(numberLog!=null){
						records.addAll(numberLog.getRecords());
					}
				}
				if(records.size()<=0){
					// 只返回了联系人基本信息.没有通话记录.要把它包装一下.以便后面使用
					CallLogRecord calllogrecord = new CallLogRecord();
					calllogrecord.name = contactItem.name;
					calllogrecord.phoneNumber = contactItem.phoneNumber;
					calllogrecord.location = contactItem.location;
					records.add(calllogrecord);
				}
				// Wraps the merged records so both intent paths leave the rest of the activity
				// reading the same CallLogData shape.
				callLogData = new CallLogData();
				callLogData.setRecords(records);

			}
		}else{
			callLogData = (CallLogData) intent.getSerializableExtra("CALLLOGDETAILSDATA");
			if(callLogData != null){
				//把在手机通讯录中的联系人填充进联系人item
				for(KcContactItem item : ContactCache.contacts){
					if(item != null){
						if(item.name != null && item.name.equals(callLogData.getFirstRecord().name)){//先按姓名比较，再比较号码
							for(Object number : item.phoneNumbers){
								if(callLogData.getFirstRecord().phoneNumber.equals(number)){
									Logger.log("kcdebug","匹配到联系人");
									this.contactItem = item;
									return;
								}
							}
						}
					}
					
				}
				//以上代码走完说明没在手机通讯录中找到联系人
				if(this.contactItem == null){
					//把通话记录信息放进联系人item
					this.contactItem = new KcContactItem();
					this.contactItem.name = callLogData.getFirstRecord().name;
					this.contactItem.phoneNumber = callLogData.getFirstRecord().phoneNumber;
					this.contactItem.location = callLogData.getLocation();
					this.contactItem.phoneNumbers.add(this.contactItem.phoneNumber);
					this.contactItem.locations.add(this.contactItem.location);
				}else{
					if(this.contactItem.phoneNumbers.size()<=0){
						this.contactItem.phoneNumbers.add(this.contactItem.phoneNumber);
						this.contactItem.locations.add(this.contactItem.location);
					}
				}
			}
		}
	}
	
	private void initViews() {
		inviteButton = (Button) findViewById(R.id.kc_contact_detail_invite);
		callButton = (Button) findViewById(R.id.kc_contact_detail_call);
		contactListView = (ListView) findViewById(R.id.kc_contact_detail_listview);
		callLogLayout = (RelativeLayout) findViewById(R.id.kc_calllog_layout);
		phoneNumberText = (TextView) findViewById(R.id.kc_calllog_details_phoneNumber);
		localNameText = (TextView) findViewById(R.id.kc_calllog_details_localname);
		callLogListView = (ListView) findViewById(R.id.kc_calllog_listview);
		line2Layout = findViewById(R.id.line_layout2);
		// The layout is the shared kc_contacts_details, so the contact list and its separator are
		// hidden and the call-log block is shown.
		line2Layout.setVisibility(View.GONE);
		contactListView.setVisibility(View.GONE);
		
		callLogLayout.setVisibility(View.VISIBLE);
		showRightNavaBtn(R.drawable.kc_calllog_details_contact_select);
		showLeftNavaBtn(R.drawable.kc_back);
		
		// A null name falls back to the number for both the title and contactName, so a call
		// always has a display label.
		if (callLogData.getFirstRecord().name != null) {
			mTitleTextView.setText(callLogData.getFirstRecord().name);
			contactName = callLogData.getFirstRecord().name;
		}else{
			mTitleTextView.setText(callLogData.getFirstRecord().phoneNumber);  
			contactName = callLogData.getFirstRecord().phoneNumber;
		}
		
		phoneNumberText.setText(callLogData.getFirstRecord().phoneNumber);
		
		if(callLogData.getLocation()!=null){
			localNameText.setText(callLogData.getLocation());
		}
		
		inviteButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
		
		if (callLogData.getRecords().get(0).recordId != -999L){//值为-999时不显示通话记录列表
			callLogListView.setOnItemClickListener(new CallLogItemClickListener(KcCallLogDetailsActivity.this));
		}else{
			callLogListView.setVisibility(View.GONE);
		}
	
		CallLogAdapter callLogAdapter = new CallLogAdapter(mContext, callLogData.getRecords());
		callLogListView.setAdapter(callLogAdapter);
		
		CallHelper.adjustListViewHeight(contactListView);
		
	}
	
	/**
	 * 发送短信
	 */
	public void inviteFriend() {
		// Stops early when checkLogin returns false, passing it the invite prompt text.
		if(!CallHelper.checkLogin(getResources().getString(R.string.recommend_friends_prompt),mContext)){
			return;
		}
		
		// Guards getFirstRecord against missing or empty data.
		if(callLogData != null && callLogData.getRecords().size() != 0){
			final String phoneNumber = callLogData.getFirstRecord().phoneNumber;
			
			if (CallHelper.isMobileNumber(phoneNumber)) {
				// A stored "friend_invite" string wins. Otherwise a stored non-empty
				// PREFS_ID_OF_KC is appended to the default URL; for example, id "42" gives
				// defaultInviteUrl + "/a42". With neither, the bare default URL is used.
				String inviteUrl = "";
				String inviteText = PrefUtils.getString(mContext, "friend_invite");
				if(inviteText != null && !"".equals(inviteText)){
					inviteUrl = PrefUtils.getString(mContext, "friend_invite");
				}else{
					String url = AppConfig.defaultInviteUrl;
					if(PrefUtils.getString(mContext, "PREFS_ID_OF_KC") != null && 
							!"".equals(PrefUtils.getString(mContext, "PREFS_ID_OF_KC"))){
						StringBuilder sb = new StringBuilder(url);
						sb.append("/a").append(PrefUtils.getString(mContext, "PREFS_ID_OF_KC"));
						inviteUrl = new String(sb);
					}else{
						inviteUrl = AppConfig.defaultInviteUrl;
					}
				}
				// Written to SendNoteObserver's static field just before sending; onCreate
				// registers this activity with that observer.
				SendNoteObserver.sendSendNoteNumber = 1;
				CallHelper.sendInviteSms(mContext, inviteUrl, phoneNumber);
			}else{
				// Non-mobile numbers cannot receive the invite SMS, so the user gets a toast
				// instead.
				mToast.show("联系人无手机号！", Toast.LENGTH_SHORT);
			}
		}
		
	}
	
	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
	}

	@Override
	public void onClick(View v) {
		
		// Taps that isFastDoubleClick reports as too quick are dropped, so a double tap sends
		// neither two invites nor two calls.
		if(CallHelper.isFastDoubleClick()){
			return;
		}
		
		switch (v.getId()) {
		case R.id.kc_contact_detail_invite:
			// Each button logs its own analytics event before acting.
			MobclickAgent.onEvent(mContext, "CallD_Invite");
			inviteFriend();
			break;
		case R.id.kc_contact_detail_call:
			MobclickAgent.onEvent(mContext, "CallD_Call");
			// The call receives the location when one exists and null otherwise, plus the
			// contactName set in initViews.
			if(callLogData.getLocation() != null){
				CallHelper.callNumber(contactName, callLogData.getFirstRecord().phoneNumber, callLogData.getLocation(), mContext,"");
			}else{
				CallHelper.callNumber(contactName, callLogData.getFirstRecord().phoneNumber, null, mContext,"");
			}
			break;
		default:
			break;
		}
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_contacts_details);
		initTitleNavBar();
		// loadIntentData runs after the title bar is set up and before initViews, which needs
		// callLogData to be present.
		loadIntentData();
		initViews();
		// Adds this activity to the application's activity list.
		KcApplication.getInstance().addActivity(this);
		SendNoteObserver.register(this); // 邀请短信发出后计数
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	
	@Override
	protected void onStart() {
		super.onStart();
	}	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
