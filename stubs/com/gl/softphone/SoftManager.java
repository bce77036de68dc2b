// Stand-in for the native SIP/media engine facade com.gl.softphone.SoftManager (a JNI library in
// the real app). It keeps init/register/call/mute state and reports registration, call progress
// (183, 180, 200) and hang-up to its listeners from a worker thread, as the native engine does.
package com.gl.softphone;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

public class SoftManager {
    public static final int EVT_REGISTER = 1;
    public static final int EVT_HANGUP = 2;
    /** Hang-up causes reported with EVT_HANGUP (IncallActivity's eSP_CALL_HANDUP_BY_*). */
    public static final int HANGUP_BY_CALLER = 0, HANGUP_BY_CALLEE = 1;
    public static final int ST_IDLE = 0, ST_CALLING = 1, ST_RINGING = 2, ST_TALKING = 3;
    /** Delays of the simulated far end: ringing, then answer (ms). */
    public static long ringDelay = 300, answerDelay = 1200;

    private static final SoftManager INSTANCE = new SoftManager();
    private final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<Object>();
    private boolean mediaLoaded, inited, keepAlive, registered, muted;
    private Context context;
    private String server, account, display, callee;
    private volatile int state = ST_IDLE;
    private int callId = 100;
    private final StringBuilder dtmf = new StringBuilder();

    public static SoftManager getInstance() {
        return INSTANCE;
    }

    public int sm_loadMediaEngine(int mode) {
        mediaLoaded = true;
        return 0;
    }

    public void sm_setAndroidContext(Context ctx) {
        context = ctx;
    }

    /** 0 = success (stored by KcCoreService as "spinitsucc"). */
    public synchronized int sm_spInit(String path, String os, String brand, String version) {
        inited = true;
        return 0;
    }

    public void sm_enableKeepAlive(boolean on) {
        keepAlive = on;
    }

    public synchronized void sm_spDestroy() {
        inited = registered = false;
        state = ST_IDLE;
    }

    public void addListener(Object l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public void removeListener(Object l) {
        listeners.remove(l);
    }

    /** Registers the account at "host:port"; an empty account or password is refused with 403. */
    public synchronized int sm_register(String addr, String id, String pwd, String disp, boolean autoRetry) {
        server = addr;
        account = id;
        display = disp;
        final boolean ok = inited && id != null && id.length() > 0 && pwd != null && pwd.length() > 0;
        registered = ok;
        later(0, new Runnable() {
            public void run() {
                fireBack(EVT_REGISTER, ok ? 200 : 403, ok ? "注册成功" : "帐号未登录");
            }
        });
        return ok ? 0 : -1;
    }

    /** Places a call; the far end rings after ringDelay and answers after answerDelay. */
    public synchronized int sm_call(String number) {
        if (!registered || state != ST_IDLE) {
            final int code = registered ? 486 : 403;
            later(0, new Runnable() {
                public void run() {
                    fireState(callId, ST_IDLE, "呼叫失败", code);
                }
            });
            return -1;
        }
        callee = number;
        dtmf.setLength(0);
        muted = false;
        final int id = ++callId;
        state = ST_CALLING;
        if (!number.matches("\\d+")) {
            state = ST_IDLE;
            later(0, new Runnable() {
                public void run() {
                    fireState(id, ST_IDLE, "号码无效", 530);
                }
            });
            return -1;
        }
        later(0, new Runnable() {
            public void run() {
                step(id, ST_CALLING, ST_CALLING, 183, "正在接通");
            }
        });
        later(ringDelay, new Runnable() {
            public void run() {
                step(id, ST_CALLING, ST_RINGING, 180, "对方振铃");
            }
        });
        later(answerDelay, new Runnable() {
            public void run() {
                step(id, ST_RINGING, ST_TALKING, 200, "通话中");
            }
        });
        return id;
    }

    private void step(int id, int from, int to, int code, String msg) {
        synchronized (this) {
            if (id != callId || state != from) return;
            state = to;
        }
        fireState(id, to, msg, code);
    }

    public synchronized int sm_hangUp() {
        boolean active = state != ST_IDLE;
        state = ST_IDLE;
        muted = false;
        if (active) fireBack(EVT_HANGUP, HANGUP_BY_CALLER, "本方挂断");
        return 0;
    }

    /** The simulated far end hangs up (a test's call). */
    public synchronized void farEndHangsUp() {
        if (state == ST_IDLE) return;
        state = ST_IDLE;
        fireBack(EVT_HANGUP, HANGUP_BY_CALLEE, "对方挂断");
    }

    public int sm_muteMic(boolean mute) {
        if (state == ST_IDLE) return -1;
        muted = mute;
        return 0;
    }

    public int sm_sendDTMF(char c) {
        if (state != ST_TALKING || "0123456789*#".indexOf(c) < 0) return -1;
        dtmf.append(c);
        return 0;
    }

    public boolean isMuted() { return muted; }
    public boolean isRegistered() { return registered; }
    public boolean isInCall() { return state != ST_IDLE; }
    public int getState() { return state; }
    public String getCallee() { return callee; }
    public String getServer() { return server; }
    public String getDtmf() { return dtmf.toString(); }

    private void later(final long delay, final Runnable r) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    return;
                }
                r.run();
            }
        }, "softmanager").start();
    }

    private void fireBack(int type, int code, String msg) {
        for (Object l : listeners) {
            if (l instanceof CallBackListener) ((CallBackListener) l).callBack(type, code, msg);
            if (l instanceof LogStateListener) ((LogStateListener) l).logBack("event " + type, code + " " + msg, 4);
        }
    }

    private void fireState(int id, int st, String msg, int code) {
        for (Object l : listeners) {
            if (l instanceof CallStateListener) ((CallStateListener) l).callState(id, st, msg, code);
        }
    }
}
