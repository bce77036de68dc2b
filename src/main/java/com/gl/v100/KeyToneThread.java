/*
 * Plays a 150 ms tone of the given type on the fragment's ToneGenerator, on its own thread. It
 * plays only when the fragment has an activity, the keypad-tone setting is on and the ringer is
 * neither silent nor on vibrate.
 */
package com.gl.v100;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.zalrara.base.fragment.KcDialFragment;

/** 按键音：设置里打开了按键音且手机不是静音/振动时播放 150 毫秒的 DTMF 音 */
public class KeyToneThread extends Thread {
	private final KcDialFragment fragment;
	private final int toneType;

	public KeyToneThread(KcDialFragment fragment, int toneType) {
		this.fragment = fragment;
		this.toneType = toneType;
	}

	@Override
	public void run() {
		Context context = fragment.activity;
		if (context == null || !PrefUtils.getBoolean(context, PrefUtils.KEY_KEYPAD_TONE, false)) {
			return;
		}
		// The AudioManager is looked up once and stored back on the fragment, so later key presses
		// reuse it.
		AudioManager audioManager = KcDialFragment.getAudioManager(fragment);
		if (audioManager == null) {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			KcDialFragment.setAudioManager(fragment, audioManager);
		}
		int mode = audioManager.getRingerMode();
		if (mode == AudioManager.RINGER_MODE_SILENT || mode == AudioManager.RINGER_MODE_VIBRATE) {
			return;
		}
		// No tone plays while the fragment has no ToneGenerator.
		ToneGenerator tone = KcDialFragment.getToneGenerator(fragment);
		if (tone != null) {
			// Locking on the shared generator lets only one key-press thread at a time call
			// startTone.
			synchronized (tone) {
				tone.startTone(toneType, 150);
			}
		}
	}
}
