/*
 * Turns Handler messages into screen updates for one of two owners, chosen by the constructor. A
 * fragment gets every message unchanged. The in-call screen instead reads an event type and code
 * from the message data. Registration results either start dialing or report a login problem,
 * hangups show a reason and end the call, and other codes map through stateText to ringing,
 * connected or failure handling.
 */
package com.gl.v100;

import android.os.Handler;
import android.os.Message;

import com.gl.softphone.AudioPlayer;
import com.gl.softphone.IncallActivity;
import com.gl.softphone.SoftManager;
import com.zalrara.base.fragment.KcBaseFragment;

/**
 * Handler.Callback in two forms: a fragment's messages go to its handleMessage; an in-call
 * screen's engine messages (IncallActivity.KEY_TYPE/KEY_CODE/KEY_MESSAGE) become state texts,
 * the call timer and the end of the call.
 */
public class MessageCallback implements Handler.Callback {
    private KcBaseFragment fragment;
    private IncallActivity incall;

    public MessageCallback(KcBaseFragment fragment) {
        this.fragment = fragment;
    }

    public MessageCallback(IncallActivity activity) {
        this.incall = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Once a fragment is set, the in-call path is skipped and each message counts as handled.
        if (fragment != null) {
            fragment.handleMessage(msg);
            return true;
        }
        int type = msg.getData().getInt(IncallActivity.KEY_TYPE);
        int code = msg.getData().getInt(IncallActivity.KEY_CODE);
        IncallActivity a = incall;
        if (type == SoftManager.EVT_REGISTER) {
            // Code 200 sends message 51 to start the outgoing call; any other code sends 0x66
            // after showing the login-expired text.
            if (code == 200) {
                a.kc_callphone_callstate.setText("正在呼叫...");
                a.mBaseHandler.sendEmptyMessage(51); // 注册成功, 拨出
            } else {
                a.kc_callphone_callstate.setText("登录失效,请先绑定手机号");
                a.mBaseHandler.sendEmptyMessage(0x66);
            }
            return true;
        }
        if (type == SoftManager.EVT_HANGUP) {
            if (code == SoftManager.HANGUP_BY_CALLER) {
                return true; // 本方挂断, 已由挂断按钮处理
            }
            // Codes 3 and 2 pick the balance and network texts; any other remote hangup says the
            // other side hung up.
            a.kc_callphone_callstate.setText(code == 3 ? "余额不足,通话结束" : code == 2 ? "网络中断,通话结束" : "对方已挂断");
            hangup(a);
            return true;
        }
        String text = stateText(code);
        if (code == 180 || code == 183) {
            a.kc_callphone_callstate.setText(text);
        } else if (code == 200) {
            AudioPlayer.getInstance().stopRingBefore180Player();
            // A repeated 200 event keeps the running timer instead of starting another.
            if (IncallActivity.timer == null) {
                a.startCallTime();
            }
        } else if (text != null) {
            a.kc_callphone_callstate.setText(text);
            hangup(a);
        }
        return true;
    }

    private void hangup(IncallActivity a) {
        AudioPlayer.getInstance().stopRingBefore180Player();
        a.endCallAndExit();
        a.addOneCallLog(a.callduration);
    }

    /** 引擎返回码对应的状态文字, 未知码为 null */
    public static String stateText(int code) {
        switch (code) {
            case 180: return "对方振铃中...";
            case 183: return "正在接通...";
            case 200: return "通话中";
            case 402: return "余额不足,请充值";
            case 403:
            case 405:
            case 407: return "鉴权失败,请重新登录";
            case 408: return "对方无应答";
            case 480: return "对方暂时无法接通";
            case 486: return "对方正忙";
            case 502: return "帐号已冻结";
            case 503: return "帐号已过期";
            case 530: return "被叫号码无效";
            case 603: return "对方拒绝接听";
            default:
                // Example: 404 yields the failure text ending in (404); codes below 400 or from
                // 700 up yield null.
                return code >= 400 && code < 700 ? "呼叫失败(" + code + ")" : null;
        }
    }
}
