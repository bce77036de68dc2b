/*
 * Tests the reply contract of RequestManager against a local server. ask registers a receiver for
 * a per-API action, sends the request with that action, then polls until the reply's JSON text
 * arrives in the msg extra. setUp adds an account with balance 12.5 and stores its id and
 * password, which requests with uid auth rely on.
 */
package com.gl.v100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Hashtable;

import standin.StandInServer;

/** 请求/广播约定：应答以 action 广播、JSON 在 "msg"；服务不通时同一广播带 -99 和原因；账号和参数错误带原因 */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, 0);
        PrefUtils.putString(ctx, AppConfig.KEY_SERVICE_URL, server.baseUrl());
        String uid = server.addAccount("13800138000", "246810", 12.5);
        PrefUtils.putString(ctx, "PREFS_ID_OF_KC", uid);
        PrefUtils.putString(ctx, "PREFS_PASSWORD_OF_KC", "246810");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject ask(String api, String auth, Hashtable<String, String> params) throws Exception {
        // A one-slot array lets the anonymous receiver hand back the text.
        final String[] got = new String[1];
        // For example, /user/wallet gives test.reply.user.wallet.
        String action = "test.reply" + api.replace('/', '.');
        ctx.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                got[0] = i.getStringExtra("msg");
            }
        }, new IntentFilter(action));
        RequestManager.getInstance().request(ctx, api, auth, params, action);
        // At most 250 rounds of 20 ms, about 5 seconds, idling the main looper so the broadcast is
        // delivered.
        for (int i = 0; i < 250 && got[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("no broadcast for " + api, got[0]);
        return new JSONObject(got[0]);
    }

    @Test
    public void replyArrivesAsBroadcast() throws Exception {
        JSONObject wallet = ask("/user/wallet", "uid", null);
        assertEquals("0", wallet.getString("result"));
        // A balance of 12.5 comes back with two decimals.
        assertEquals("12.50", wallet.getString("balance"));
    }

    @Test
    public void unreachableServiceBroadcastsFailure() throws Exception {
        // With the server stopped the request cannot connect, yet the reply still arrives on the
        // same action.
        server.stop();
        JSONObject reply = ask("/user/wallet", "uid", null);
        assertEquals("-99", reply.getString("result"));
        assertEquals("网络连接失败，请检查网络", reply.getString("reason"));
    }

    @Test
    public void wrongPasswordAndMissingParameterAreRefused() throws Exception {
        // An empty table sends no operate parameter.
        Hashtable<String, String> none = new Hashtable<String, String>();
        JSONObject missing = ask("/user/show_num", "uid", none);
        assertEquals("缺少参数：operate", missing.getString("reason"));
        // A stored password that no longer matches the account gives result -4.
        PrefUtils.putString(ctx, "PREFS_PASSWORD_OF_KC", "000000");
        JSONObject wrong = ask("/user/wallet", "uid", null);
        assertEquals("-4", wrong.getString("result"));
        assertEquals("账号不存在或密码错误", wrong.getString("reason"));
    }

    @Test
    public void passwordCodingsRoundTrip() {
        String enc = PasswordCodec.encode("246810");
        assertEquals("246810", PasswordCodec.decrypt(enc));
        assertEquals(true, enc.length() >= 24); // 短信绑定取 substring(8, 24)
        // Encoding with CipherUtils and decrypting with PasswordCipher under the same key returns
        // the original text, Chinese characters included.
        assertEquals("密码abc", PasswordCipher.decrypt(CipherUtils.encode("密码abc", AppConfig.passwordKey), AppConfig.passwordKey));
    }
}
