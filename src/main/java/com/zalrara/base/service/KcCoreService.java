/*
 * Background service that runs device setup on creation. It saves device info and checks the
 * version through a LoginManager, registers three receivers and a contacts observer, and
 * initialises the SoftManager engine, storing the init result. Later start intents carry an
 * "action" extra that onStart dispatches: the heartbeat action sends a heartbeat, and the
 * login-success action runs call-log tasks and schedules message 100 for 30 seconds later.
 * sendHeartbeat logs in and, on success, starts this service with the heartbeat action, so the
 * heartbeat itself goes through onStart. onDestroy reverses the registrations and destroys the
 * engine.
 */
package com.zalrara.base.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.gl.softphone.SoftManager;
import com.gl.v100.Logger;
import com.gl.v100.CallLogManager;
import com.gl.v100.AppConfig;
import com.gl.v100.PrefUtils;
import com.gl.v100.ContactCache;
import com.gl.v100.ContactNumUtils;
import com.gl.v100.ContactObserver;
import com.gl.v100.ContactObserverCallback;
import com.gl.v100.HeartbeatCallback;
import com.gl.v100.AlarmReceiver;
import com.gl.v100.AlarmActivityReceiver;
import com.gl.v100.RegisterSucceedReceiver;
import com.gl.v100.LoginManager;

import java.io.File;
import java.io.IOException;

public class KcCoreService extends Service {

	private final String TAG = "BaseCoreService";
	public static final String KC_ACTION_ALARM_ACTIVITY = "com.zalrara.alarm.activity.broadcastreceiver";
	public static final String KC_ACTION_LOGIN = "com.kc.logic.login";
	public static final String KC_ACTION_TCP_HEARTBEAR = "com.zalrara.tcp.heartbear";
	public static final String KC_KeyMsg="msg";
	public Context mContext = this;

	public static final String KC_ACTION_LOGIN_SUCC = "kc_action_login_succ";
	public final String KC_KeyResult = "result";

	/**
	 * The observer and its handler are built at construction, so the callback runs on the thread
	 * that created the service.
	 */
	public ContentObserver mObserver = new ContactObserver(this, new Handler(new ContactObserverCallback(this)));
	private LoginManager loginManager;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is driven only through start
		// intents.
		return null;
	}

	@Override
	public void onCreate() {
		Logger.log(TAG, "onCreate()... this.toString() = " + this.toString());

		// Created anew on each onCreate; sendHeartbeat also creates one if it is still null.
		loginManager = new LoginManager();
		loginManager.saveDeviceInfo(mContext);
		loginManager.checkVersion(mContext);

		// The three receivers and the contacts observer are unregistered in onDestroy.
		registerReceiver(registerSucceedReceiver, new IntentFilter("com.kc.succeed_register"));
		registerReceiver(alarmReceiver, new IntentFilter("com.zalrara.alarm.broadcastreceiver"));
		registerReceiver(alarmActivityReceiver,
				new IntentFilter(KC_ACTION_ALARM_ACTIVITY));
		// An account already stored: the same login-success tasks and TCP login as after registering.
		if (PrefUtils.getString(mContext, "PREFS_ID_OF_KC").length() > 0) {
			// setPackage limits delivery to this app, where the receiver registered just above
			// already listens for it.
			sendBroadcast(new Intent("com.kc.succeed_register").setPackage(getPackageName()));
		}

		
		getContentResolver().registerContentObserver(
				ContactsContract.Contacts.CONTENT_URI, true,
				mObserver); // 添加联系人监听事件

		 try {
			SoftManager.getInstance().sm_loadMediaEngine(0);
			
			SoftManager.getInstance().sm_setAndroidContext(mContext);
			
			// The engine is set up in this order: load the media engine, give it the context, then
			// init it with the device id and the stored "DfineV" value. ret is saved under
			// "spinitsucc", and any exception skips the remaining steps and is only printed.
			int ret = SoftManager.getInstance().sm_spInit(null, "android", AppConfig.deviceId,
					PrefUtils.getString(mContext, "DfineV"));
			SoftManager.getInstance().sm_enableKeepAlive(true);
			PrefUtils.save(mContext, "spinitsucc", ret);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onDestroy() {
		Logger.log(TAG, "onDestroy()");
		super.onDestroy();
		if (alarmReceiver != null) {
			unregisterReceiver(alarmReceiver);
			// Each field is set to null after unregistering, so a repeated onDestroy does not
			// unregister it twice.
			alarmReceiver = null;
		}
		if (alarmActivityReceiver != null) {
			unregisterReceiver(alarmActivityReceiver);
			alarmActivityReceiver = null;
		}
		if (registerSucceedReceiver != null) {
			unregisterReceiver(registerSucceedReceiver);
			registerSucceedReceiver = null;
		}
		getContentResolver().unregisterContentObserver(mObserver);
		
		//销毁服务
		SoftManager.getInstance().sm_spDestroy();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		Logger.log(TAG, "onStart()..." + startId + "this.toString() = "
				+ this.toString());
		super.onStart(intent, startId);
		try {
			// Intents without extras are ignored. A bundle lacking the "action" string throws at
			// endsWith, the catch absorbs it, and nothing runs.
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			String action = bundle.getString("action");
			// endsWith lets any action ending in these constants match, and the heartbeat action
			// is checked first.
			if (action.endsWith(KC_ACTION_TCP_HEARTBEAR)) {
				loginManager.sendHeartbeat(mContext);
			} else if (action.endsWith(KC_ACTION_LOGIN_SUCC)) { // 用户已登陆

				// Install recording defaults to on when the preference has never been set.
				if (PrefUtils.getBoolean(mContext, "recordinstall_with_uid", true)) {
					CallLogManager.getInstance().recordInstall(mContext, "uid");
				}

				CallLogManager.getInstance().recordUploadTimes(mContext);

			 	CallLogManager.getInstance().cleanSmsRecords(mContext);

                CallLogManager.getInstance().cleanCallRecords(mContext);

                CallLogManager.getInstance().requestUserInfo(mContext);

                // After the login tasks, MSG_GET_GIFPKG (100) reaches HeartbeatCallback 30000 ms,
                // that is 30 seconds, later.
                handler.sendEmptyMessageDelayed(MSG_GET_GIFPKG, 30000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public final int MSG_GET_GIFPKG = 100;
    /**
     * Created at construction with HeartbeatCallback; MSG_GET_GIFPKG is the only code sent to it
     * in this class.
     */
    private Handler handler = new Handler(new HeartbeatCallback(this));

	/**
	 * 登录成功后通知后台服务发送心跳
	 */
	public void sendHeartbeat() {
		if (null == loginManager) {
			loginManager = new LoginManager();
		}

		// Only a successful login sets the status and sends the heartbeat start intent; a failed
		// login does nothing further.
		if (loginManager.login()) {
			loginManager.setStatus("\u767b\u5f55\u6210\u529f");

			// 告诉后台服务发心跳登陆成功
			Bundle bundle = new Bundle();
			bundle.putString("action", KC_ACTION_TCP_HEARTBEAR);
			Intent newIntent = new Intent(mContext, KcCoreService.class);
			newIntent.putExtras(bundle);
			mContext.startService(newIntent);
		}

	}

	public void saveContactNum() {
		// Skipped while ContactCache is already loading; otherwise it stores the local contact
		// count and then reloads the cache.
		if (!ContactCache.loading) {
			PrefUtils.save(mContext, "ContactLocalNum", ContactNumUtils.getLocalCount(mContext));
			ContactCache.load(mContext, 0);
		}
	}
	
	private BroadcastReceiver alarmReceiver = new AlarmReceiver(this);

	private BroadcastReceiver alarmActivityReceiver = new AlarmActivityReceiver(this);

	private BroadcastReceiver registerSucceedReceiver = new RegisterSucceedReceiver(this);
	 
	 /**
	  * Makes sure rootPath exists, creates the file named by the device id plus "_2.txt" there,
	  * and returns that path whether or not creation succeeded. For device id "abc" it returns
	  * rootPath + "abc_2.txt", and createNewFile leaves an existing file unchanged.
	  */
	 public String creatFile(){
		
		   File file = new File(AppConfig.rootPath);
		   if(!file.exists()){
			    try {
					file.mkdirs();
					} catch (Exception e) {
					}
		   }
		    
		   File myFile=new File(AppConfig.rootPath+AppConfig.deviceId+"_2.txt");
		   try {
			myFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
		   return AppConfig.rootPath+AppConfig.deviceId+"_2.txt";
	   
	 }

}
