/*
 * Checks two preference rules. PrefUtils and KcUserConfig share one store. AppConfig picks the
 * service address from the saved setting first, then the fourcall.service property, then a local
 * default.
 */
package com.gl.v100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalrara.base.dataprovider.KcUserConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 一个配置存储：PrefUtils 与 KcUserConfig 互通，按键音两个键名是同一配置；服务地址的取值顺序 */
@RunWith(RobolectricTestRunner.class)
public class PrefRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void clearProperty() {
        // The property is JVM-wide, so it is cleared to keep it out of later tests.
        System.clearProperty("fourcall.service");
    }

    @Test
    public void oneStoreForBothHelpers() {
        KcUserConfig.setData(ctx, "PREFS_ID_OF_KC", "10086");
        assertEquals("10086", PrefUtils.getString(ctx, "PREFS_ID_OF_KC"));
        // A stored 0 must read back as 0 through the other helper.
        PrefUtils.putInt(ctx, "spinitsucc", 0);
        assertEquals(0, KcUserConfig.getDataInt(ctx, "spinitsucc"));
        PrefUtils.putBoolean(ctx, PrefUtils.KEY_KEYBOARD_VOICE, true);
        assertTrue(PrefUtils.getBoolean(ctx, PrefUtils.KEY_KEYPAD_TONE, false));
        PrefUtils.save(ctx, "ContactLocalNum", 7);
        assertEquals(7, PrefUtils.getInt(ctx, "ContactLocalNum"));
    }

    @Test
    public void serviceUrlSettingThenPropertyThenLocalDefault() {
        assertEquals("http://127.0.0.1:18080", AppConfig.getServiceUrl(ctx));
        System.setProperty("fourcall.service", "http://127.0.0.1:9000/");
        // The trailing slash of the property value is dropped.
        assertEquals("http://127.0.0.1:9000", AppConfig.getServiceUrl(ctx));
        PrefUtils.putString(ctx, AppConfig.KEY_SERVICE_URL, "http://127.0.0.1:7000");
        assertEquals("http://127.0.0.1:7000", AppConfig.getServiceUrl(ctx));
        // The push address keeps its default when only the service address is set.
        assertEquals("127.0.0.1:18081", AppConfig.getPushAddress(ctx));
    }
}
