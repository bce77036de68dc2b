/*
 * Runs the in-call screen of a softphone call: it sets up or restores the call, relays engine
 * callbacks to the UI, and tears the call down. onCreate takes one of two paths. A fresh call
 * initialises and registers the engine, probes the server address and starts the pre-answer ring.
 * A reopening from the ongoing-call notification restores toggles, duration and status text from
 * intent extras. Engine and timer events arrive as Handler messages and are applied in
 * handleBaseMessage; the static timer and callStateTimer are shared by every instance, and
 * endCallAndExit queues the hangup and closes the screen two seconds later.
 */
package com.gl.softphone;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fourcall.R;
import com.gl.v100.Logger;
import com.gl.v100.CallLogManager;
import com.gl.v100.PasswordCodec;
import com.gl.v100.CallHelper;
import com.gl.v100.ServerProbe;
import com.gl.v100.AppConfig;
import com.gl.v100.AppState;
import com.gl.v100.PrefUtils;
import com.gl.v100.CallLogRecord;
import com.gl.v100.MessageCallback;
import com.gl.v100.SensorHelper;
import com.gl.v100.KeypadHideAnimListener;
import com.gl.v100.HintHideAnimListener;
import com.gl.v100.HangupTask;
import com.gl.v100.CallTimerTask;
import com.gl.v100.NotificationTimerTask;
import com.gl.v100.DtmfToneThread;
import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.activity.login.KcBindPhoneActivity;
import com.zalrara.base.application.KcApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives engine callbacks through the three listener interfaces once it is added with
 * SoftManager.addListener, and handles its own button clicks through onClick.
 */
public class IncallActivity extends KcBaseActivity implements SensorEventListener, View.OnClickListener,
        CallBackListener, CallStateListener, LogStateListener {

    public static int direction = 1;
    /**
     * Bundle keys under which callBack and callState pack their arguments before posting them to
     * handler.
     */
    public static String KEY_TYPE = "sp_type";
    public static String KEY_MESSAGE = "sp_message";
    public static String KEY_CODE = "sp_code";
    private TextView callEdit;
    private TextView callNameText;
    private TextView kc_callphone_callName;
    private TextView kc_callphone_callName_small;
    private Button kc_callphone_callbtn;
    private Button kc_callphone_callbtn_keyboard;
    public TextView kc_callphone_callstate;
    private LinearLayout kc_callphone_changebtn;
    private ImageButton kc_callphone_contacts_btn;
    private ImageButton kc_callphone_hf_btn;
    private Button kc_callphone_hint_keyboard;
    private ImageView kc_callphone_imageview;
    private ImageButton kc_callphone_keyboard_btn;
    public RelativeLayout kc_callphone_keyboard_layout;
    private TextView kc_callphone_network_sate;
    private ImageButton kc_callphone_void_btn;
    private TextView locationInfoText;
    private String mCalleMoney;
    private String mCalledName;
    private String mCalledNumber;
    private String mlocalname;
    private final String TAG = "IncallActivity";
    /**
     * Parsed from the legacy string field Build.VERSION.SDK, which holds the API level as digits.
     */
    public int nSdkVersion = Integer.parseInt(Build.VERSION.SDK);
    /**
     * Used as a Handler message what; the char widens to the int 500 when it is matched in the
     * switch.
     */
    private final char MSG_ID_ANIM = 500;
    private LinearLayout dialCoverLayout = null;
    private LinearLayout dialLayout = null;
    private LinearLayout functionLayout = null;
    private boolean muteOpen = false;
    private boolean keypadOpen = false;
    private boolean speakerOpen = false;
    public AudioManager mAudioManager = null;
    /**
     * Alias of this activity, used for getSystemService in onCreate and as the toast context.
     */
    public Context context = IncallActivity.this;
    public AudioManager audioManager;
    public ToneGenerator mToneGenerator;
    private final char eSP_CALL_CONNECTED_200 = (char) 0xC8;
    private final char eSP_CALLER_NOBALANCE_402 = (char) 0x192;
    private final char eSP_CALLER_PROXYAUTH_403 = (char) 0x193;
    private final char eSP_CALLER_PROXYAUTH_405 = (char) 0x195;
    private final char eSP_CALLER_PROXYAUTH_407 = (char) 0x197;
    private final char eSP_CALLEE_NORESPONSE_408 = (char) 0x198;
    private final char eSP_CALLEE_REJECT_480 = (char) 0x1E0;
    private final char eSP_CALLEE_ISBUSY_486 = (char) 0x1E6;
    private final char eSP_CALLER_FREEZE_502 = (char) 0x1F6;
    private final char eSP_CALLER_EXPIRED_503 = (char) 0x1F7;
    private final char eSP_CALLEE_DISABLED_530 = (char) 0x212;
    private final char eSP_CALLEE_REJECT_603 = (char) 0x25B;
    private final char CALL_TEMI = '2';
    private final char CALL_PHONE = '3';
    private MediaPlayer player = null;
    private int callModeUsrWill = 2;
    /**
     * Registration inputs filled only on onCreate's fresh-call path; ips holds the comma-split
     * address list and index points past the entry already taken.
     */
    public String ip = null;
    public String id = null;
    public String passwd = null;
    public String display = null;
    public int index = 0;
    public String[] ips = null;
    private boolean hasNameFlag = false;
    private final char eSP_CALL_RINGING_180 = (char) 0xB4;
    private final char eSP_CALL_CONTECTING_183 = (char) 0xB7;
    /**
     * Message codes posted to mBaseHandler and matched in handleBaseMessage; as chars they widen
     * to int msg.what values.
     */
    private final char MSG_UPDATE_LOCALNUME = 'd';
    private final char MSG_CloseActivity = 'e';
    private final char MSG_BingdActivity = 'f';

    private final char eSP_CALL_HANDUP_BY_CALLER = (char) 0;
    private final char eSP_CALL_HANDUP_BY_CALLEE = (char) 1;
    private final char eSP_CALL_HANDUP_BY_RTPTIMEOUT = (char) 2;
    private final char eSP_CALL_HANDUP_BY_NOBALANCE = (char) 3;
    public int second = 0;
    public int minute = 0;
    public int hour = 0;
    /**
     * Elapsed call time in seconds; it is shown through secondsToTime, logged by addOneCallLog and
     * carried in the notification intent, so a reopened screen resumes from it.
     */
    public int callduration = 0;
    NotificationManager mNotificationManager;
    Notification notification;
    /**
     * Per-second task that showNotification schedules on callStateTimer; it is dropped when a
     * reopened screen cancels the old timer.
     */
    private TimerTask listenPhoneStateTimerTask = null;
    /**
     * Notification id shared by notify in setNoticeIntent and cancel in endCallAndExit; each
     * notify with it replaces the earlier entry.
     */
    int DIAL_IS_BUSY_ID = 0x1;
    /**
     * Static, so a screen reopened from the notification can cancel the timers of the instance it
     * replaces; timer drives the call clock and callStateTimer the notification task.
     */
    public static Timer timer = null;
    public static Timer callStateTimer = null;

    /**
     * Path of the append-only log written by logBack; it stays null on the notification path,
     * where logBack then returns at once.
     */
    private String callbacklogFile;

    /**
     * Broadcasts the music-service pause command, with the action and the command extra both
     * naming pause.
     */
    public final void pauseMusic() {
        Intent intent = new Intent();
        intent.setAction("com.android.music.musicservicecommand.pause");
        intent.putExtra("command", "pause");
        sendBroadcast(intent);
    }


    /**
     * Plays the local key tone on its own DtmfToneThread so the click handler returns at once; the
     * tone is separate from the DTMF digit sent to the engine.
     */
    private void playTone(int digit) {
        new DtmfToneThread(this, digit).start();
    }

    /**
     * Only fixes the path under PrefUtils.storageDir and wraps it in saveFile; the file itself is
     * created by the first logBack write.
     */
    private void saveCallBackLog(Context context) {
        try {
            callbacklogFile = PrefUtils.storageDir + "/callback.txt";
            saveFile = new File(callbacklogFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats a second count as minutes and seconds with unit suffixes below the hour branch, and
     * as HH:MM:SS above it. Worked: 125 gives minute 2 and seconds 5, so "02分05秒". 3725 gives hour
     * 1 with remainder 125, so "01:02:05". 36000 gives hour 10 and the unpadded "10:00:00".
     */
    public static String secondsToTime(int seconds) {
        int minute = 0;
        int hour = 0;
        int modSeconds = seconds % 3600;
        if (seconds > 3600) {
            hour = seconds / 3600;
            if (modSeconds != 0) {
                if (modSeconds >= 60) {
                    minute = modSeconds / 60;
                    if (modSeconds % 60 != 0) {
                        seconds = modSeconds % 60;
                    } else {
                        seconds = 0;
                    }
                } else {
                    seconds = modSeconds;
                }
            } else {
                seconds = 0;
            }
        } else {
            minute = seconds / 60;
            if (seconds % 60 != 0) {
                seconds = seconds % 60;
            } else {
                seconds = 0;
            }
        }
        // Hours are zero-padded only below ten; an hour value of zero takes the suffixed minute
        // and second form instead of the clock form.
        if (hour < 10) {
            if (hour > 0) {
                return "0" + hour + ":" +
                        (minute < 10 ? "0" + minute : minute) + ":"
                        + (seconds < 10 ? "0" + seconds : seconds);
            } else {
                return "" +
                        (minute < 10 ? "0" + minute : minute) + "分"
                        + (seconds < 10 ? "0" + seconds : seconds)+"秒";
            }

        } else {
            return "" + hour + ":"
                    + (minute < 10 ? "0" + minute : minute) + ":"
                    + (seconds < 10 ? "0" + seconds : seconds);
        }
    }

    /**
     * Posts the ongoing-call notification. It then schedules a NotificationTimerTask on the static
     * callStateTimer every 1000 ms, starting at once, and passes it the same intent whose extras
     * setNoticeIntent filled. An existing callStateTimer is reused rather than replaced.
     */
    private void showNotification(int iconID, int tickerTextID) {

        String ns = Context.NOTIFICATION_SERVICE;
        mNotificationManager = (NotificationManager) getSystemService(ns);
        CharSequence tickerText = "";
        long when = System.currentTimeMillis();
        // The legacy constructor only supplies an object on first use. setNoticeIntent then
        // replaces notification with one built by Notification.Builder, whose setAutoCancel gives
        // the posted entry its auto-cancel behaviour.
        if (notification == null) {
            notification = new Notification(R.drawable.icon, tickerText, when);
        }


        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        CharSequence contentTitle = this.getString(R.string.app_name);
        final Intent notificationIntent = new Intent(mContext, IncallActivity.class);
        setNoticeIntent(notificationIntent, contentTitle);
        listenPhoneStateTimerTask = new NotificationTimerTask(this, notificationIntent);
        try {
            Logger.log(TAG, "callStateTimer=" + callStateTimer);
            if (callStateTimer == null) {
                callStateTimer = new Timer();
            }
            // Timer throws IllegalStateException when it is already cancelled or the task is
            // already scheduled. The empty catch absorbs that, and no per-second task then runs.
            callStateTimer.scheduleAtFixedRate(listenPhoneStateTimerTask, 0, 1000);
        } catch (Exception e) {
        }

    }


    /**
     * Reads the callee number, name and location label from the launching intent. It shows the
     * name, or the number when the name is null or empty, and hasNameFlag records which one was
     * shown. Without extras the fields keep their values. It also routes all twelve keypad buttons
     * to onClick, on both onCreate paths.
     */
    private void initNumbers() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mCalledNumber = extras.getString("called_num");
            mCalledName = extras.getString("called_name");

            if (mCalledName != null && mCalledName.length() >= 1) {
                kc_callphone_callName.setText(mCalledName);
                hasNameFlag = true;
            } else {
                kc_callphone_callName.setText(mCalledNumber);
                hasNameFlag = false;
            }

            mlocalname = extras.getString("local_name");
        }
        findViewById(R.id.DTMF_DigitOneButton).setOnClickListener(this);
        findViewById(R.id.DTMF_DigitTwoButton).setOnClickListener(this);
        findViewById(R.id.DTMF_DigitThreeButton).setOnClickListener(this);
        findViewById(R.id.DTMF_DigitFourButton).setOnClickListener(this);
        findViewById(R.id.DTMF_DigitFiveButton).setOnClickListener(this);
        findViewById(R.id.DTMF_DigitSixButton).setOnClickListener(this);
        findViewById(R.id.DTMF_DigitSevenButton).setOnClickListener(this);
        findViewById(R.id.DTMF_DigitEightButton).setOnClickListener(this);
        findViewById(R.id.DTMF_DigitNineButton).setOnClickListener(this);
        findViewById(R.id.DTMF_DigitJingButton).setOnClickListener(this);
        findViewById(R.id.DTMF_DigitFlagButton).setOnClickListener(this);
        findViewById(R.id.DTMF_DigitZeroButton).setOnClickListener(this);
    }

    /**
     * Records a finished call unless the number is "8801". The fee counts started 61-second blocks
     * at 0.31 each. For 130 seconds, 130/61 = 2, plus 1 gives 3 blocks, formatted "0.93". For 0
     * seconds it still counts one block, giving "0.31". The duration is stored as secondsToTime
     * text.
     */
    public void addOneCallLog(long duration) {
        int durationSeconds = Integer.parseInt(String.valueOf(duration));
        if (!mCalledNumber.equals("8801")) {
            CallLogRecord callLogRecord = new CallLogRecord();
            callLogRecord.calledName = mCalledName;
            callLogRecord.calledNumber = mCalledNumber;
            callLogRecord.localName = mlocalname;
            callLogRecord.callTime = System.currentTimeMillis();
            callLogRecord.duration = secondsToTime(durationSeconds);
            callLogRecord.callType = "2";
            callLogRecord.status = 0;
            DecimalFormat feeFormat = new DecimalFormat("##0.00");
            mCalleMoney = feeFormat.format((int) (duration / 61 + 1) * 0.31);
            callLogRecord.fee = mCalleMoney;
            CallLogManager.getInstance().addRecord(mContext, callLogRecord);
            // For any number other than the saved service_phone, the CallEndShowTishi flag
            // (default true) is cleared after the first call with a positive duration; later calls
            // leave it false.
            if (!mCalledNumber.equals(PrefUtils.getString(mContext, "service_phone"))) {
                if (PrefUtils.getBoolean(mContext, "CallEndShowTishi", true)) {
                    if (duration > 0) {
                        PrefUtils.putBoolean(mContext, "CallEndShowTishi", false);
                    }
                }
            }
        }
    }

    /**
     * Copies the engine callback into a Bundle under KEY_TYPE, KEY_MESSAGE and KEY_CODE and posts
     * it to handler, so the work runs on the thread that owns handler. msg.what stays 0 because
     * only the data is set.
     */
    @Override
    public void callBack(int type, int code, String message) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt(KEY_TYPE, type);
        data.putString(KEY_MESSAGE, message);
        data.putInt(KEY_CODE, code);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Packs the same three keys as callBack, with callId stored under KEY_TYPE; callStatus is not
     * put into the Bundle.
     */
    @Override
    public void callState(int callId, int callStatus, String message, int code) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt(KEY_TYPE, callId);
        data.putString(KEY_MESSAGE, message);
        data.putInt(KEY_CODE, code);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Created while the activity is constructed, so it binds to the main thread's looper; its
     * messages go to a MessageCallback built with this activity.
     */
    private Handler handler = new Handler(new MessageCallback(this));

    /**
     * Applies messages posted to mBaseHandler: the connecting animation, the bind screen, the
     * call-clock refresh, dialing, the location text, closing and network-quality updates.
     */
    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);

        switch (msg.what) {
            // initView sends this to start the connecting animation.
            case MSG_ID_ANIM:

                anim = (AnimationDrawable) kc_callphone_imageview.getBackground();
                anim.start();

                break;

            // The bind screen opens first, and then the call is torn down.
            case MSG_BingdActivity:
                startActivity(new Intent(mContext, KcBindPhoneActivity.class));
                endCallAndExit();
                break;
            // Refreshes the status line with the elapsed time from callduration; for example 65
            // becomes "01分05秒".
            case 50:
                kc_callphone_callstate.setText(secondsToTime(callduration));
                break;
            // Dials the callee with a leading 0 added, unless the number already starts with 0 or
            // is "8801": "123" is dialed as "0123", and "0123" is dialed as is.
            case 51:
                if (mCalledNumber.indexOf("0") == 0 || mCalledNumber.equals("8801")) {
                    Logger.log("beifen", "直播拨打电话====" + mCalledNumber);
                    SoftManager.getInstance().sm_call(mCalledNumber);
                } else {
                    SoftManager.getInstance().sm_call("0" + mCalledNumber);
                }
                break;
            // The text comes from the "local" entry in the message data.
            case MSG_UPDATE_LOCALNUME:
                locationInfoText.setText(msg.getData().getString("local"));
                break;
            // endCallAndExit posts it with a 2-second delay, so the screen closes after the hangup
            // has been queued.
            case MSG_CloseActivity:
                finish();
                break;
            // Codes 800 and 801 mark the network bad, switch to the bad animation and show the
            // change button; 802 and 803 clear the flag, switch back and hide it. Only the bad
            // codes rewrite the call-state line.
            case 800:
                AppState.networkBad = true;
                kc_callphone_callstate.setText(R.string.callphone_callstate_bad_hint);
                kc_callphone_network_sate.setText(R.string.callphone_network_bad);
                kc_callphone_imageview.setBackgroundResource(R.drawable.callphone_animation_bad);
                // getBackground is read again after setBackgroundResource because the earlier
                // AnimationDrawable is no longer the view's background.
                anim = (AnimationDrawable) kc_callphone_imageview.getBackground();
                anim.start();
                kc_callphone_changebtn.setVisibility(View.VISIBLE);
                break;
            case 801:
                AppState.networkBad = true;
                kc_callphone_callstate.setText(R.string.callphone_callstate_littlebad_hint);
                kc_callphone_network_sate.setText(R.string.callphone_network_littlebad);
                kc_callphone_imageview.setBackgroundResource(R.drawable.callphone_animation_bad);
                anim = (AnimationDrawable) kc_callphone_imageview.getBackground();
                anim.start();
                kc_callphone_changebtn.setVisibility(View.VISIBLE);
                break;
            case 802:
                AppState.networkBad = false;
                kc_callphone_network_sate.setText(R.string.callphone_network_good);
                kc_callphone_imageview.setBackgroundResource(R.drawable.callphone_animation_good);
                anim = (AnimationDrawable) kc_callphone_imageview.getBackground();
                anim.start();
                kc_callphone_changebtn.setVisibility(View.GONE);
                break;
            case 803:
                AppState.networkBad = false;
                kc_callphone_network_sate.setText(R.string.callphone_network_general);
                kc_callphone_imageview.setBackgroundResource(R.drawable.callphone_animation_good);
                anim = (AnimationDrawable) kc_callphone_imageview.getBackground();
                anim.start();
                kc_callphone_changebtn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Appends one UTF-8 entry to the callback log: "summary:", the summary, two carriage returns,
     * the body, then CR LF. It writes only when the log path is set, level is 4, the log-switch
     * preference equals "0" and both texts are non-empty. Any I/O exception is printed and
     * dropped.
     */
    @Override
    public void logBack(String summary, String body, int level) {
        if (callbacklogFile == null || callbacklogFile.length() == 0) {
            return;
        }
        if (level != 4 || !PrefUtils.getString(mContext, PrefUtils.logSwitchKey).equals("0")) {
            return;
        }
        if (summary == null || summary.length() == 0 || body == null || body.length() == 0) {
            return;
        }
        try {
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            }
            // Opened in append mode so earlier entries are kept; a new stream is opened and closed
            // for each entry.
            FileOutputStream output = new FileOutputStream(saveFile, true);
            StringBuffer buf = new StringBuffer();
            buf.append("summary:" + summary + "\r\r").append(body).append("\r\n");
            byte[] bytes = new String(buf).getBytes("UTF-8");
            output.write(bytes);
            if (output != null) {
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the mute, speaker and keypad toggles from the notification intent, keeping the
     * current field values when an extra is absent. It then sets the matching button drawables and
     * the keypad and digit-line visibility.
     */
    public void noticeInit() {
        muteOpen = getIntent().getBooleanExtra("muteOpen", muteOpen);
        keypadOpen = getIntent().getBooleanExtra("keypadOpen", keypadOpen);
        speakerOpen = getIntent().getBooleanExtra("speakerOpen", speakerOpen);
        if (muteOpen) {
            kc_callphone_void_btn.setBackgroundResource(R.drawable.kc_callphone_voice_click);
        } else {
            kc_callphone_void_btn.setBackgroundResource(R.drawable.kc_callphone_voice);
        }
        if (speakerOpen) {
            kc_callphone_hf_btn.setBackgroundResource(R.drawable.kc_callphone_hf_click);
        } else {
            kc_callphone_hf_btn.setBackgroundResource(R.drawable.kc_callphone_hf);
        }
        Logger.log("kcdebug", "keypadOpen--" + keypadOpen);
        if (keypadOpen) {
            kc_callphone_keyboard_layout.setVisibility(View.VISIBLE);
            callEdit.setVisibility(View.VISIBLE);
            kc_callphone_keyboard_btn.setBackgroundResource(R.drawable.kc_callphone_keyboard_click);
        } else {
            callEdit.setVisibility(View.GONE);
            kc_callphone_keyboard_layout.setVisibility(View.GONE);
            kc_callphone_keyboard_btn.setBackgroundResource(R.drawable.kc_callphone_keyboard);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * The AnimationDrawable now running in the status image; it is fetched again whenever the
     * background resource changes.
     */
    private AnimationDrawable anim;


    /**
     * Binds the call-screen views, routes its eight control buttons to onClick and puts the
     * good-network animation in place before starting it.
     */
    public void initView() {
        kc_callphone_imageview = (ImageView) findViewById(R.id.kc_callphone_imageview);
        kc_callphone_network_sate = (TextView) findViewById(R.id.kc_callphone_network_sate);
        kc_callphone_callName = (TextView) findViewById(R.id.kc_callphone_callName);
        kc_callphone_callstate = (TextView) findViewById(R.id.kc_callphone_callstate);
        kc_callphone_void_btn = (ImageButton) findViewById(R.id.kc_callphone_void_btn);
        kc_callphone_hf_btn = (ImageButton) findViewById(R.id.kc_callphone_hf_btn);
        kc_callphone_keyboard_btn = (ImageButton) findViewById(R.id.kc_callphone_keyboard_btn);
        kc_callphone_contacts_btn = (ImageButton) findViewById(R.id.kc_callphone_contacts_btn);
        kc_callphone_callbtn = (Button) findViewById(R.id.kc_callphone_callbtn);
        kc_callphone_changebtn = (LinearLayout) findViewById(R.id.kc_callphone_changebtn);
        callEdit = (TextView) findViewById(R.id.txt_call_edit);
        kc_callphone_keyboard_layout = (RelativeLayout) findViewById(R.id.kc_callphone_keyboard_layout);
        kc_callphone_callbtn_keyboard = (Button) findViewById(R.id.kc_callphone_callbtn_keyboard);
        kc_callphone_hint_keyboard = (Button) findViewById(R.id.kc_callphone_hint_keyboard);
        kc_callphone_void_btn.setOnClickListener(this);
        kc_callphone_hf_btn.setOnClickListener(this);
        kc_callphone_keyboard_btn.setOnClickListener(this);
        kc_callphone_contacts_btn.setOnClickListener(this);
        kc_callphone_callbtn.setOnClickListener(this);
        kc_callphone_changebtn.setOnClickListener(this);
        kc_callphone_callbtn_keyboard.setOnClickListener(this);
        kc_callphone_hint_keyboard.setOnClickListener(this);
        kc_callphone_imageview.setBackgroundResource(R.drawable.callphone_animation_good);
        // The animation is started from a posted message rather than here, because an
        // AnimationDrawable started during onCreate, before the window is attached, may not run.
        mBaseHandler.sendEmptyMessage(MSG_ID_ANIM);

    }

    /**
     * Each non-digit control is ignored while CallHelper.isBusy() returns true; the digit keys
     * play a local tone and send DTMF regardless.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both hangup buttons queue the hangup first and then log the call with the duration
            // counted so far; the screen stays alive for two seconds, so the log call still has
            // its fields.
            case R.id.kc_callphone_callbtn:
            case R.id.kc_callphone_callbtn_keyboard:

                if (!CallHelper.isBusy()) {
                    endCallAndExit();
                    addOneCallLog(callduration);
                }
                break;
            // Switches to a callback call. It ends and logs this call, calls
            // CallHelper.startCallBack with mode "3" for the same callee, and finishes at once
            // instead of waiting for the delayed close.
            case R.id.kc_callphone_changebtn:
                if (!CallHelper.isBusy()) {
                    endCallAndExit();
                    addOneCallLog(callduration);
                    CallHelper.startCallBack(mCalledName, mCalledNumber, mlocalname, mContext, "3");
                    finish();
                }
                break;
            // Flips the field, the button drawable and the engine's mic mute together, so all
            // three stay in step.
            case R.id.kc_callphone_void_btn:
                if (!CallHelper.isBusy()) {
                    muteOpen = !muteOpen;
                    if (muteOpen) {
                        kc_callphone_void_btn.setBackgroundResource(R.drawable.kc_callphone_voice_click);
                    } else {
                        kc_callphone_void_btn.setBackgroundResource(R.drawable.kc_callphone_voice);
                    }
                    SoftManager.getInstance().sm_muteMic(muteOpen);

                }
                break;

            case R.id.kc_callphone_hf_btn:
                if (!CallHelper.isBusy()) {
                    speakerOpen = !speakerOpen;
                    if (speakerOpen) {
                        kc_callphone_hf_btn.setBackgroundResource(R.drawable.kc_callphone_hf_click);
                    } else {
                        kc_callphone_hf_btn.setBackgroundResource(R.drawable.kc_callphone_hf);
                    }
                    AudioPlayer.getInstance().setPlayoutSpeaker(speakerOpen, 0);
                }
                break;
            // Hiding slides the keypad from 0 down to AppState.keypadOffset over 500 ms, and a
            // KeypadHideAnimListener receives the animation events. Showing makes the layout
            // visible first, so the slide from the offset back to 0 can be seen.
            case R.id.kc_callphone_keyboard_btn:
                if (!CallHelper.isBusy()) {
                    if (keypadOpen) {
                        keypadOpen = false;
                        callEdit.setVisibility(View.GONE);
                        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                                0, AppState.keypadOffset);
                        translateAnimation.setDuration(500);
                        kc_callphone_keyboard_layout.startAnimation(translateAnimation);
                        translateAnimation.setAnimationListener(new KeypadHideAnimListener(this));
                        kc_callphone_keyboard_btn.setBackgroundResource(R.drawable.kc_callphone_keyboard);
                    } else {
                        keypadOpen = true;
                        callEdit.setVisibility(View.VISIBLE);
                        kc_callphone_keyboard_layout.setVisibility(View.VISIBLE);
                        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                                AppState.keypadOffset, 0);
                        translateAnimation.setDuration(500);
                        kc_callphone_keyboard_layout.startAnimation(translateAnimation);
                        kc_callphone_keyboard_btn.setBackgroundResource(R.drawable.kc_callphone_keyboard_click);
                    }
                    
                }
                
                break;
            case R.id.kc_callphone_contacts_btn:
                // Shows a short toast instead of opening any contact screen.
                if (!CallHelper.isBusy()) {

                	
                    Toast.makeText(context, "此功能开发中,敬请期待!", Toast.LENGTH_SHORT).show();

                }
                break;
            // Always hides, with the same 500 ms slide as the keypad toggle but a
            // HintHideAnimListener.
            case R.id.kc_callphone_hint_keyboard:
                if (!CallHelper.isBusy()) {
                    keypadOpen = false;
                    callEdit.setVisibility(View.GONE);
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                            0, AppState.keypadOffset);
                    translateAnimation.setDuration(500);
                    kc_callphone_keyboard_layout.startAnimation(translateAnimation);
                    translateAnimation.setAnimationListener(new HintHideAnimListener(this));
                    kc_callphone_keyboard_btn.setBackgroundResource(R.drawable.kc_callphone_keyboard);
                }
                break;
            case R.id.DTMF_DigitOneButton:
                playTone(1);
                sendDTMF("1");
                break;
            case R.id.DTMF_DigitTwoButton:
                playTone(2);
                sendDTMF("2");
                break;
            case R.id.DTMF_DigitThreeButton:
                playTone(3);
                sendDTMF("3");
                break;
            case R.id.DTMF_DigitFourButton:
                playTone(4);
                sendDTMF("4");
                break;
            case R.id.DTMF_DigitFiveButton:
                playTone(5);
                sendDTMF("5");
                break;
            case R.id.DTMF_DigitSixButton:
                playTone(6);
                sendDTMF("6");
                break;
            case R.id.DTMF_DigitSevenButton:
                playTone(7);
                sendDTMF("7");
                break;
            case R.id.DTMF_DigitEightButton:
                playTone(8);
                sendDTMF("8");
                break;
            case R.id.DTMF_DigitNineButton:
                playTone(9);
                sendDTMF("9");
                break;
            // The star key reuses tone 7 and the hash key tone 9 for the local sound, while the
            // engine receives * and #.
            case R.id.DTMF_DigitFlagButton:
                playTone(7);
                sendDTMF("*");
                break;
            case R.id.DTMF_DigitZeroButton:
                playTone(0);
                sendDTMF("0");
                break;
            case R.id.DTMF_DigitJingButton:
                playTone(9);
                sendDTMF("#");
                break;
        }
    }

    /**
     * Both paths end in showNotification, which has to come after initNumbers because
     * setNoticeIntent copies the callee fields into the notification intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_callphone_layout);
        AppState.fromNotification = false;
        AppState.networkBad = false;
        initView();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Reopened from the ongoing-call notification: restore the previous call state
        if (getIntent().hasExtra("notifcation")) {
            AppState.fromNotification = true;
            // Timers left by the earlier instance are cancelled before startCallTime may create a
            // new one, so the old clock stops before the new one starts.
            if (null != callStateTimer) {
                callStateTimer.cancel();
                callStateTimer = null;
                listenPhoneStateTimerTask = null;
            }
            if (null != timer) {
                timer.cancel();
                timer = null;
            }
            noticeInit();
            // The reopened screen takes over the engine callbacks of the running call.
            SoftManager.getInstance().addListener(this);
            callduration = getIntent().getIntExtra("callduration", callduration);
            final String callState = getIntent().getStringExtra("current_state");
            Logger.log(TAG, "callduration=" + callduration);

            // A saved duration above 1 resumes the clock from it. Otherwise the pre-answer ring
            // restarts and the saved status text, or an empty one, is shown.
            if (callduration > 1) {
                kc_callphone_callstate.setText(secondsToTime(callduration));
                startCallTime();
            } else {
                AudioPlayer.getInstance().startRingBefore180Player();
                kc_callphone_callstate.setText(callState == null || "".equals(callState) ? "" : callState);
            }
            this.initNumbers();
        } else {
            saveCallBackLog(mContext);
            SystemMediaConfig.initMediaConfig(mAudioManager);
            Logger.log(TAG, "----------------加载直拨组件----------------");
            // The engine init runs unless the spinitsucc preference is 0; a missing value defaults
            // to 1, so the init runs on a first run.
            if (PrefUtils.getInt(mContext, "spinitsucc", 1) != 0) {
                SoftManager.getInstance().sm_spInit(null, "android", AppConfig.brandId, PrefUtils.getString(mContext, "DfineV"));
            }

            Logger.log(TAG, "KcUserConfig.getDataInt(mContext, KcUserConfig.JKEY_SPINITSUCC=)"
                    + PrefUtils.getInt(mContext, "spinitsucc"));

            SoftManager.getInstance().addListener(this);

            // Credentials come from preferences, and the password passes through
            // PasswordCodec.decrypt before registration.
            id = PrefUtils.getString(mContext, "PREFS_ID_OF_KC");
            passwd = PasswordCodec.decrypt(PrefUtils.getString(mContext, "PREFS_PASSWORD_OF_KC"));
            display = PrefUtils.getString(mContext, "PREFS_PHONE_NUMBER");
            String ipStrings = PrefUtils.getString(mContext, "JKEY_DRIECTCALLADDRANDPORT");
            // Only the first entry of the comma-separated list is used, with its spaces removed,
            // and index moves to 1; "h1:5060, h2:5060" gives "h1:5060".
            if (ipStrings.length() > 0) {
                ips = ipStrings.split(",");

                if (ips != null && ips.length > 0) {
                    ip = ips[index++].replaceAll(" ", "");
                }
                Logger.log(TAG, "1.---------ip:" + ip);
            }

            Logger.log(TAG, "ip ==== " + ip);
            // An empty list or missing entry falls back to the built-in address.
            if (ip == null || ip.length() == 0) {
                ip = "203.0.113.10:113";
            }
            // Probes the address with a 3000 timeout and reports to mBaseHandler; sm_register
            // follows at once without waiting for the probe result.
            ServerProbe probe = new ServerProbe();
            probe.probe(ip, 3000, false, mBaseHandler);

            SoftManager.getInstance()
                    .sm_register(ip, id, passwd, display, true);
            Logger.log(TAG, "----------------加载直拨组件结束----------------");

            Long startTime = System.currentTimeMillis();
            Logger.log(TAG, "初始化之前用时:" + (System.currentTimeMillis() - startTime));
            initNumbers();
            Logger.log(TAG, "初始化用时间:" + (System.currentTimeMillis() - startTime));
            AudioPlayer.getInstance().startRingBefore180Player();
            Logger.log(TAG, "调用拨打用时" + (System.currentTimeMillis() - startTime));
            // Sensor registration happens only on this path; onPause undoes it.
            SensorHelper.register(this);
            Logger.log(TAG, "启动sensor用时：" + (System.currentTimeMillis() - startTime));
            KcApplication.getInstance().addActivity(this);
        }
        showNotification(R.drawable.icon, R.string.app_name);
    }

    /**
     * Stops the pre-answer ring started in onCreate so it doesn't keep playing after the screen is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        AudioPlayer.getInstance().stopRingBefore180Player();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is swallowed while the call screen is shown
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * File behind callbacklogFile; saveCallBackLog sets it and logBack creates and appends to it.
     */
    public File saveFile;

    @Override
    protected void onPause() {
        SensorHelper.unregister(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    /**
     * Tears the call down in order: it removes the notification and cancels both static timers so
     * no tick runs after the call. It then runs HangupTask on AppState.executor off the UI thread,
     * detaches from engine callbacks, and posts MSG_CloseActivity to finish two seconds later.
     */
    public final void endCallAndExit() {
        if (mNotificationManager != null) {
            this.mNotificationManager.cancel(DIAL_IS_BUSY_ID);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (callStateTimer != null) {
            callStateTimer.cancel();
            callStateTimer = null;
        }
        HangupTask task = new HangupTask(this);
        AppState.executor.execute(task);
        SoftManager.getInstance().removeListener(this);
        mBaseHandler.sendEmptyMessageDelayed(MSG_CloseActivity, 2000);
    }

    /**
     * Sends the first character to the engine and appends the text to the shown digits, trimming
     * first. Once the line exceeds 20 characters only its last 18 are kept, so 21 digits become
     * 18, then 19 with the new digit.
     */
    public void sendDTMF(String sendText) {
        SoftManager.getInstance().sm_sendDTMF(sendText.charAt(0));
        if (callEdit.getText().length() > 20) {
            callEdit.setText(callEdit.getText()
                    .toString()
                    .substring(callEdit.getText()
                            .length() - 18, callEdit.getText()
                            .length()));
        }
        callEdit.setText(callEdit.getText() + sendText);
    }

    /**
     * Snapshots the call into the extras that onCreate's notification path reads back: the marker
     * key, callee, duration, toggles and trimmed status text. Request code 0 with
     * FLAG_UPDATE_CURRENT reuses the same PendingIntent and replaces its extras on each call. The
     * content text is the name or, when the name is null, the number.
     */
    public void setNoticeIntent(Intent notificationIntent, CharSequence contentTitle) {
        String contentText = mCalledName == null ? mCalledNumber : mCalledName;
        notificationIntent.putExtra("notifcation", "from_notification");
        notificationIntent.putExtra("called_num", mCalledNumber);
        notificationIntent.putExtra("callduration", callduration);
        notificationIntent.putExtra("called_name", mCalledName);
        notificationIntent.putExtra("local_name", mlocalname);
        notificationIntent.putExtra("keypadOpen", keypadOpen);
        notificationIntent.putExtra("speakerOpen", speakerOpen);
        notificationIntent.putExtra("muteOpen", muteOpen);
        notificationIntent.putExtra("current_state", kc_callphone_callstate.getText().toString().trim());
        // NEW_TASK is set because the activity is started from the notification rather than from
        // an existing activity.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification = new Notification.Builder(mContext).setSmallIcon(R.drawable.icon).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).setAutoCancel(true).build();
        mNotificationManager.notify(DIAL_IS_BUSY_ID, notification);

    }

    /**
     * Creates a new static timer and schedules CallTimerTask every 1000 ms, starting at once; a
     * previous timer keeps running unless it was cancelled first, as onCreate does.
     */
    public void startCallTime() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new CallTimerTask(this), 0, 1000);
    }
}
