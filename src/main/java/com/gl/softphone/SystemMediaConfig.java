/*
 * Puts the audio manager into communication mode with the speaker off and the microphone unmuted;
 * a null manager leaves everything unchanged.
 */
package com.gl.softphone;

import android.media.AudioManager;

/**
 * 直拨前的系统音频设置: 通话模式, 听筒放音, 麦克风打开.
 */
public class SystemMediaConfig {
    public static void initMediaConfig(AudioManager am) {
        if (am == null) {
            return;
        }
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        am.setSpeakerphoneOn(false);
        am.setMicrophoneMute(false);
    }
}
