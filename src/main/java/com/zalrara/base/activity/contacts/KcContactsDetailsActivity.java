/*
 * Shows one contact's details and lets the user call or text an invite to that contact. On
 * creation the intent is read first: either a call-log record, which is matched against the cached
 * contact list or turned into a new item, or a contact item passed in directly. The chosen item
 * fills the one-entry list shown by the adapter and is shared by the call, invite and edit
 * actions. Call and invite both require a login check and pick a number by scanning the contact's
 * numbers from the last one backwards.
 */
package com.zalrara.base.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.fourcall.R;
import com.gl.v100.CallHelper;
import com.gl.v100.AppConfig;
import com.gl.v100.AppState;
import com.gl.v100.CallLogDetailsData;
import com.gl.v100.ContactCache;
import com.gl.v100.ContactListAdapter;
import com.gl.v100.Logger;
import com.gl.v100.PrefUtils;
import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.application.KcApplication;
import com.zalrara.base.item.KcContactItem;
import com.zalrara.base.util.SendNoteObserver;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 联系人详情
 */
public class KcContactsDetailsActivity extends KcBaseActivity implements OnClickListener {

    // 邀请好友、拨打
    private Button inviteButton, callButton;
    // 联系人详情展示
    private ListView contactListView;

    /**
     * Stays null when the intent carries no usable data, in which case the adapter is never built
     * and every action shows a prompt instead.
     */
    private KcContactItem contactItem = null;
    /**
     * Set only for the call-log case (contact_type 1).
     */
    private CallLogDetailsData callLogDetails = null;

    /**
     * Backing list for the adapter; it holds at most the one current contact and is cleared before
     * each add.
     */
    ArrayList displayedContacts = new ArrayList();
    private ContactListAdapter contactAdapter = null;

    private void initViews() {
        inviteButton = (Button) findViewById(R.id.kc_contact_detail_invite);
        callButton = (Button) findViewById(R.id.kc_contact_detail_call);
        contactListView = (ListView) findViewById(R.id.kc_contact_detail_listview);
        inviteButton.setOnClickListener(this);
        callButton.setOnClickListener(this);

        // Must run after loadContactFromIntent, because both the title and the adapter depend on
        // the contact chosen there.
        if (contactItem != null) {
            if (contactItem.name != null) {
                mTitleTextView.setText(contactItem.name);
            } else {
                // With no name, the first number becomes the title, which relies on phoneNumbers
                // holding at least one entry.
                mTitleTextView.setText(contactItem.phoneNumbers.get(0));
            }
            contactAdapter = new ContactListAdapter(mContext, displayedContacts, AppState.adapterMode);
            contactListView.setAdapter(contactAdapter);
        }
    }

    private void loadContactFromIntent() {
        Intent intent = getIntent();
        int contactType = intent.getIntExtra("contact_type", 0); // 1是通话记录，2是联系人
        if (1 == contactType) {
            callLogDetails = (CallLogDetailsData) intent.getSerializableExtra("CALLLOGDETAILSDATA");
            if (callLogDetails != null) {
                Logger.debug("kcdebug", "从通话记录到联系人-----");
                // A cached contact matches only if its name equals the call log's name and one of
                // its numbers equals the call log's number; the first match wins and returns at
                // once, skipping the fallback below.
                for (int i = 0; i < ContactCache.contacts.size(); i++) {
                    KcContactItem item = ContactCache.contacts.get(i);
                    if (item != null && item.name != null && item.name.equals(callLogDetails.getCallLog().name)) {
                        for (Object number : item.phoneNumbers) {
                            if (callLogDetails.getCallLog().phoneNumber.equals((String) number)) {
                                contactItem = item;
                                Logger.debug("kcdebug", "匹配到联系人-----" + number);
                                displayedContacts.clear();
                                displayedContacts.add(contactItem);
                                return;
                            }
                        }
                    }
                }

                // No cached contact matched, so a one-number item is built from the call log, with
                // name, number and head image taken from the record.
                if (null == contactItem) {
                    contactItem = new KcContactItem();
                    contactItem.name = callLogDetails.getCallLog().name;
                    contactItem.phoneNumber = callLogDetails.getCallLog().phoneNumber;
                    contactItem.headImage = callLogDetails.getHeadImage();
                    // phoneNumbers and headImages are kept parallel, so index i of one pairs with
                    // index i of the other; the call code reads both at the same index.
                    contactItem.phoneNumbers.add(contactItem.phoneNumber);
                    contactItem.headImages.add(contactItem.headImage);
                } else {
                    if (contactItem.phoneNumbers.size() <= 0) {
                        contactItem.phoneNumbers.add(contactItem.phoneNumber);
                        contactItem.headImages.add(contactItem.headImage);
                    }
                }
                displayedContacts.clear();
                displayedContacts.add(contactItem);
            } else {
                mToast.show("未获取到数据", Toast.LENGTH_SHORT);
            }
        } else if (2 == contactType) {
            contactItem = intent.getParcelableExtra("CONTACTDETAILSDATA");
            if (contactItem != null) {

                // An item that arrives with an empty number list gets its single number and head
                // image added, so later code can index entry 0.
                if (contactItem.phoneNumbers.size() <= 0) {
                    contactItem.phoneNumbers.add(contactItem.phoneNumber);
                    contactItem.headImages.add(contactItem.headImage);
                }
                displayedContacts.clear();
                displayedContacts.add(contactItem);
            }
        } else {
            mToast.show("未获取到数据", Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void HandleRightNavBtn() {
        // Editing needs a non-empty contactId; items built from a call log here never set one, so
        // they show the add-contact prompt instead.
        if (contactItem != null && contactItem.contactId != null && !"".equals(contactItem.contactId)) {
            CallHelper.editContact(mContext, contactItem.contactId);
        } else {
            mToast.show("请先添加联系人", Toast.LENGTH_SHORT);
        }
    }

    public void callContact() {
        // Stops here without calling if the login check fails.
        if (!CallHelper.checkLogin(getResources().getString(R.string.recommend_friends_prompt), mContext)) {
            return;
        }

        String callerName = null, callerPhone = null;
        String callerHeadImg = null;

        if (contactItem != null && contactItem.phoneNumbers.size() > 0) {
            if (contactItem.phoneNumbers.size() > 1) {
                // With several numbers, the last valid mobile number wins by scanning from the
                // end; if none is valid the first number is called.
                for (int i = contactItem.phoneNumbers.size() - 1; i > -1; i--) {
                    // Example: numbers [landline, mobile, landline] are checked from index 2 down,
                    // and index 1, the mobile, is picked. If none is mobile, the i == 0 test still
                    // picks the first number, so callerPhone is never left null.
                    if (CallHelper.isMobileNumber(contactItem.phoneNumbers.get(i)) || i == 0) { // 判断手机号码的有效性
                        callerPhone = contactItem.phoneNumbers.get(i);
                        callerHeadImg = contactItem.headImages.get(i);
                        break;
                    }
                }
            } else if (contactItem.phoneNumbers.size() == 1) {
                callerPhone = contactItem.phoneNumbers.get(0);
                callerHeadImg = contactItem.headImages.get(0);
            }

            // The name may be null here; it is passed on unchanged along with the chosen number
            // and head image.
            callerName = contactItem.name;
            CallHelper.callNumber(callerName, callerPhone, callerHeadImg, mContext, "");
        } else {
            mToast.show("请先添加联系人号码！", Toast.LENGTH_SHORT);
        }
    }

    public void inviteContact() {
        if (!CallHelper.checkLogin(getResources().getString(R.string.recommend_friends_prompt), mContext)) {
            return;
        }

        String callerPhone = null;
        if (contactItem != null && contactItem.phoneNumbers.size() > 0) {
            if (contactItem.phoneNumbers.size() > 0) {
                // Unlike callContact there is no fallback to the first number, because an invite
                // SMS needs a mobile number; if none passes the check, callerPhone stays null and
                // the no-mobile prompt is shown.
                for (int i = contactItem.phoneNumbers.size() - 1; i > -1; i--) {
                    if (CallHelper.isMobileNumber(contactItem.phoneNumbers.get(i))) {
                        callerPhone = contactItem.phoneNumbers.get(i);
                        break;
                    }
                }
            } else {
                callerPhone = contactItem.phoneNumbers.get(0);
            }

            if (callerPhone == null) {
                mToast.show("联系人无手机号！", Toast.LENGTH_SHORT);
            } else {
                String url = "";
                String inviteSetting = PrefUtils.getString(mContext, "friend_invite");
                // A stored friend_invite value, if non-empty, is used as-is. Otherwise the base
                // invite URL is used, with "/a" plus the stored PREFS_ID_OF_KC value appended when
                // that value is non-empty, e.g. base + "/a" + id.
                if (inviteSetting != null && !"".equals(inviteSetting)) {
                    url = PrefUtils.getString(mContext, "friend_invite");
                } else {

                    url = AppConfig.inviteUrl;
                    if ((PrefUtils.getString(mContext, "PREFS_ID_OF_KC") == null)
                        || ("".equals(PrefUtils.getString(mContext, "PREFS_ID_OF_KC")))) {
                        url = AppConfig.inviteUrl;
                    } else {
                        StringBuilder sb = new StringBuilder(url);
                        sb.append("/a").append(PrefUtils.getString(mContext, "PREFS_ID_OF_KC"));
                        url = new String(sb);
                    }
                }

                // The counter is set before the SMS is sent, so the observer registered in
                // onCreate sees it when the message goes out.
                SendNoteObserver.sendSendNoteNumber = 1;
                CallHelper.sendInviteSms(mContext, url, callerPhone);
            }
        } else {
            mToast.show("请先添加联系人号码！", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that come too quickly after the last one are dropped, so one tap cannot start two
        // calls or send two invites.
        if (!CallHelper.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.kc_contact_detail_invite:
                    // An analytics event is recorded before the action runs, even if the action
                    // then stops at the login check.
                    MobclickAgent.onEvent(mContext,"Cod_Invite");
                    inviteContact();

                    break;

                case R.id.kc_contact_detail_call:
                    MobclickAgent.onEvent(mContext,"Cod_Call");
                    callContact();

                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kc_contacts_details);

        initTitleNavBar();
        showLeftNavaBtn(R.drawable.kc_back);
        showRightNavaBtn(R.drawable.kc_contact_edit);

        // Order matters: the contact must be loaded before initViews sets the title and the
        // adapter.
        loadContactFromIntent();
        initViews();
        // Adds this screen to the application's activity list.
        KcApplication.getInstance().addActivity(this);
        SendNoteObserver.register(this); // 邀请短信发出后计数
    }

    @Override
    protected void onDestroy() {
        // Only delegates to the base class; no observer or activity-list cleanup is done here.
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Nothing beyond the base class behaviour.
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Nothing beyond the base class behaviour.
        super.onStop();
    }
}
