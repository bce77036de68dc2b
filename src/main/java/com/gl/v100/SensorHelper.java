/*
 * Registers the in-call activity as listener of the proximity sensor, and removes it again.
 */
package com.gl.v100;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.gl.softphone.IncallActivity;

/** 通话界面的距离传感器注册/注销 */
public class SensorHelper {
    public static void register(IncallActivity activity) {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // A device without a sensor manager or a proximity sensor registers nothing.
        Sensor s = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (s != null) {
            sm.registerListener(activity, s, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public static void unregister(IncallActivity activity) {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (sm != null) {
            // This removes the activity from every sensor it listens to, so it is also fine to
            // call when register found no sensor.
            sm.unregisterListener(activity);
        }
    }
}
