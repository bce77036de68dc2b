/*
 * The constructor already sets CallHelper.busy, so the flag is on from the moment the task is
 * created, not from when run starts.
 */
package com.gl.v100;

import android.media.AudioManager;

import com.gl.softphone.AudioPlayer;
import com.gl.softphone.IncallActivity;
import com.gl.softphone.SoftManager;

/** 挂断: 停止回铃, 通知引擎挂机, 恢复系统音频; 执行期间 CallHelper.isBusy() 为真 */
public class HangupTask implements Runnable {
    private final IncallActivity activity;

    public HangupTask(IncallActivity activity) {
        this.activity = activity;
        CallHelper.busy = true;
    }

    @Override
    public void run() {
        try {
            AudioPlayer.getInstance().stopRingBefore180Player();
            SoftManager.getInstance().sm_hangUp();
            AudioManager am = activity.mAudioManager;
            if (am != null) {
                am.setSpeakerphoneOn(false);
                am.setMode(AudioManager.MODE_NORMAL);
            }
        } finally {
            // Because this is in finally, the flag is cleared even if stopping playback or hanging
            // up throws. The audio reset is skipped when the activity has no AudioManager.
            CallHelper.busy = false;
        }
    }
}
