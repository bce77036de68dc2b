/*
 * Singleton that plays a locally generated ringback tone and switches the speakerphone. The tone
 * runs from startRingBefore180Player until stopRingBefore180Player. The ringing flag and the tone
 * generator are changed only under the instance lock, so start and stop calls from different
 * threads cannot interleave. isRinging and isSpeakerOn read the last requested state without the
 * lock.
 */
package com.gl.softphone;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.zalrara.base.application.KcApplication;

/**
 * 通话音频: 180 之前的回铃音 (本地播放的振铃提示) 和免提切换.
 */
public class AudioPlayer {
    private static AudioPlayer instance;
    private ToneGenerator ringTone;
    private boolean ringing;
    private boolean speakerOn;

    public static synchronized AudioPlayer getInstance() {
        // Lazy creation under the class lock, so concurrent first callers still get one shared
        // instance.
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /** 开始播放回铃音, 已在播放时不重复 */
    public synchronized void startRingBefore180Player() {
        // A second start while the tone is active returns here, so one generator is not replaced
        // by another that would never be stopped.
        if (ringing) {
            return;
        }
        // The flag is set before the generator is built, so it stays true even when construction
        // fails and ringTone ends up null; only a stop call clears it.
        ringing = true;
        try {
            // The tone plays on the voice-call stream at volume 80 on the generator's 0 to 100
            // scale.
            ringTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
            ringTone.startTone(ToneGenerator.TONE_SUP_RINGTONE);
        } catch (Throwable e) {
            ringTone = null;
        }
    }

    public synchronized void stopRingBefore180Player() {
        ringing = false;
        if (ringTone != null) {
            try {
                ringTone.stopTone();
                ringTone.release();
            } catch (Throwable e) {
            }
            // Cleared even if stopTone or release threw, so a later start builds a fresh
            // generator.
            ringTone = null;
        }
    }

    public boolean isRinging() {
        return ringing;
    }

    /** 免提开关; channel 为引擎的放音通道 (0 为默认) */
    public void setPlayoutSpeaker(boolean on, int channel) {
        // The recorded state changes even when no audio manager is available; the channel argument
        // is not read here.
        speakerOn = on;
        AudioManager am = (AudioManager) KcApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setSpeakerphoneOn(on);
        }
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }
}
