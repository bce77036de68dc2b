/*
 * Thread that plays one tone through a ToneGenerator stored on the activity, creating it on first
 * use on the DTMF stream at volume 80.
 */
package com.gl.v100;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.gl.softphone.IncallActivity;

/** 按键音: 播放一个 DTMF 音 150 毫秒 (digit 0-9 即 ToneGenerator.TONE_DTMF_0..9) */
public class DtmfToneThread extends Thread {
    private final IncallActivity activity;
    private final int digit;

    public DtmfToneThread(IncallActivity activity, int digit) {
        this.activity = activity;
        this.digit = digit;
    }

    @Override
    public void run() {
        ToneGenerator tone = null;
        try {
            // Locking on the activity means two key presses on separate threads create only one
            // generator.
            synchronized (activity) {
                if (activity.mToneGenerator == null) {
                    activity.mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
                }
                tone = activity.mToneGenerator;
            }
            tone.startTone(digit, 150);
            // The thread sleeps for the tone length before stopping it, and any Throwable,
            // including interruption, is swallowed.
            Thread.sleep(150);
            tone.stopTone();
        } catch (Throwable e) {
        }
    }
}
